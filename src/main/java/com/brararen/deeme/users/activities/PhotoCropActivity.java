/*
 * Hosts PhotoCropFragment for the image URI string in "key_uri" and finishes with one of three
 * results: RESULT_OK with the cropped URI under the same key, RESULT_CANCELED when Up is pressed,
 * or code 400 when the fragment reports a loading failure.
 */
package com.brararen.deeme.users.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.fragments.login.PhotoCropFragment;

public class PhotoCropActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);

        // The URI is read on every creation but passed on only the first time; after that the
        // restored fragment keeps its own arguments.
        String uri = getIntent().getStringExtra("key_uri");

        if (savedInstanceState == null) {
            replaceFragment(R.id.content, PhotoCropFragment.getInstance(uri), false);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUpBackButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent data = new Intent();
                // Up does not go back through the fragment; the caller gets RESULT_CANCELED with
                // no extras.
                setResult(RESULT_CANCELED, data);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onCrop(String uri) {
        Intent data = new Intent();
        data.putExtra("key_uri", uri);
        setResult(RESULT_OK, data);
        finish();
    }

    public void onLoadingFailed() {
        Intent data = new Intent();
        // 400 differs from both RESULT_OK (-1) and RESULT_CANCELED (0), so the caller must test
        // for this exact code to tell a failure from a cancel.
        setResult(400, data);
        finish();
    }
}
