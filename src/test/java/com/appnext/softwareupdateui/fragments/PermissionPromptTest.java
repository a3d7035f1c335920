/*
 * Checks the permission prompt activity on its own. Started with a permissionList extra, it shows
 * each passed string and its OK button finishes it. Started with no extra, its recycler view holds
 * no items, and a tap on the parent layout also finishes it.
 */
package com.appnext.softwareupdateui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.softwareupdateui.R;
import com.veldanex.lorvelia.AppRun;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionPromptTest {

    @Test
    public void listsThePassedNamesAndCloses() throws Exception {
        // The strings are shown as passed, so plain words work as well as permission identifiers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionPromptActivity.class)
                .putExtra("permissionList", new ArrayList<>(Arrays.asList("Camera", "Contacts")));
        PermissionPromptActivity prompt = AppRun.start(intent);
        assertTrue(AppRun.texts(prompt).containsAll(Arrays.asList("Camera", "Contacts")));
        prompt.findViewById(R.id.ok_btn).performClick();
        assertTrue(prompt.isFinishing());

        // No permissionList extra at all: the screen must still start with an empty adapter rather
        // than fail.
        PermissionPromptActivity empty = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PermissionPromptActivity.class));
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        empty.findViewById(R.id.parent_layout).performClick();
        assertTrue(empty.isFinishing());
    }
}
