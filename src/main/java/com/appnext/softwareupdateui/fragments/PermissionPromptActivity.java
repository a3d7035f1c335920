/*
 * Shows a dismissible list of permission entries supplied by the caller. The serializable
 * "permissionList" extra is read as a raw ArrayList and handed to a PermissionAdapter inside a
 * vertical RecyclerView. Tapping the OK button or the outer parent layout closes the screen
 * without setting a result.
 */
package com.appnext.softwareupdateui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.softwareupdateui.R;

import java.util.ArrayList;

public class PermissionPromptActivity extends AppCompatActivity {
    private RecyclerView.LayoutManager mLayoutManager;
    RecyclerView recyclerView;
    PermissionAdapter permissionAdapter;
    TextView title;
    private LinearLayout linearLayout;
    private RelativeLayout parentLayout;
    Button mOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_prompt);
        // The caller must put an ArrayList under exactly this key; the raw cast does not check the
        // element type the list holds.
        ArrayList permissionContentArrayList = (ArrayList) getIntent().getSerializableExtra("permissionList");
        title=findViewById(R.id.title);
        recyclerView=findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        permissionAdapter=new PermissionAdapter(this,permissionContentArrayList);
        recyclerView.setAdapter(permissionAdapter);
        parentLayout=findViewById(R.id.parent_layout);
        linearLayout=findViewById(R.id.adsbanner);
        mOk=findViewById(R.id.ok_btn);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Taps on the outer layout also dismiss the screen, so the prompt closes the way a dialog
        // does on an outside tap.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
