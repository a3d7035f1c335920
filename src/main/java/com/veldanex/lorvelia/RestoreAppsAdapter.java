/*
 * Lists AppItem entries in a RecyclerView, each row showing the app's name and icon. Tapping a row
 * logs an analytics event and opens a bottom sheet with the app's icon, an ad banner, and cancel
 * and install buttons. Install closes the sheet and opens the app's Play Store page by package
 * name. The context passed in serves for resources, the dialog and starting activities, and it
 * must be an Activity because the banner call casts it.
 */
package com.veldanex.lorvelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvelia.dailyuseapps.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import engine.app.adshandler.AdsHandler;
import engine.app.analytics.AnalyticsLogger;

import java.util.List;

public class RestoreAppsAdapter extends RecyclerView.Adapter<RestoreAppsAdapter.AppViewHolder> {
    /**
     * Held by reference. Binding and getItemCount read it directly, so changes to the list show
     * only after the matching RecyclerView notify call.
     */
    private List<AppItem> apps;
    private Context context;
    /**
     * Replaced each time a sheet is shown. The cancel and install handlers act on whichever sheet
     * is current when they run.
     */
    private BottomSheetDialog sheetDialog;

    public RestoreAppsAdapter(List<AppItem> apps,Context context) {
        this.apps = apps;
        this.context = context;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recovery_item_list, null);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final AppItem item = apps.get(position);
        holder.name.setText(item.appName);
        Log.d("TAG", "onBindViewHolder: "+item.packageName+","+item.iconPath);
        // A null or empty path falls back to the bundled default icon. Any other path is parsed as
        // a URI and loaded into the row.
        if (item.iconPath == null || item.iconPath.isEmpty()){
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.default_icon));

        }else {
            holder.icon.setImageURI(Uri.parse(item.iconPath));
        }

        // Set on every bind, replacing the listener left from the row's previous item. It captures
        // this position's item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEventDetailed(holder.itemView.getContext(), "Restore_Button_click", "RESTORE_BUTTON", "Restore_Button_click");

                showReinstallSheet(item);
            }
        });

    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView icon;

        public AppViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.appitem_img);
            name = itemView.findViewById(R.id.appitem_name);
        }
    }

    private void showReinstallSheet(final AppItem item){

        sheetDialog = new BottomSheetDialog(context,R.style.BottomSheetDialog);
        sheetDialog.setContentView(R.layout.re_install_bottom_sheet);
        sheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        CardView cardView = sheetDialog.findViewById(R.id.cardView);
        cardView.setBackgroundResource(R.drawable.sheet_dialog_bg);

        Button cancel = sheetDialog.findViewById(R.id.cancetBtn);
        Button install = sheetDialog.findViewById(R.id.installBtn);
        ImageView appIcon = sheetDialog.findViewById(R.id.appIconRestore);
        LinearLayout adsContainer = sheetDialog.findViewById(R.id.rectangleMedium);
        // The cast throws ClassCastException if the adapter was built with a context that is not
        // an Activity.
        adsContainer.addView(AdsHandler.getInstance().getRectangleBanner((Activity)
                context));


        Resources resources = context.getResources();
        // the icon path is decoded as an image file
        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources,item.iconPath);
        System.out.println("ShowReinstalledActivity.onCreate..."+bitmapDrawable.getBitmap());
        // When the file can't be decoded, the drawable has no bitmap, and the default icon is set
        // as the background instead.
        if(bitmapDrawable.getBitmap()!=null){
            appIcon.setImageBitmap(bitmapDrawable.getBitmap());
        } else {
            appIcon.setBackground(context.getResources().getDrawable(R.drawable.default_icon));
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.cancel();
            }
        });


        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed before the store page is opened.
                sheetDialog.cancel();
                openPlayStore(item.packageName);
            }
        });

        sheetDialog.show();
    }

    public void openPlayStore(String appToDownload) {
        Log.d("TAG", "appToDownload: " + appToDownload);
        Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
        // The package name is appended unchanged as the id query value, so the intent opens the
        // store details page for that package.
        marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appToDownload));
        // No new-task flag is added, so this relies on context being an Activity.
        context.startActivity(marketIntent);
    }
}
