package net.dalrezo.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import net.dalrezo.android.photoview.PhotoViewActivity;
import net.dalrezo.android.service.ScreenShotService;
import net.dalrezo.android.view.SnapShotAdapter;

/**
 * The saved screenshots in a grid, and the button that starts the floating capture bar.
 */
public class MainActivity extends ActionBarActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private SnapShotAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAdapter = new SnapShotAdapter(this);
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        findViewById(R.id.start_capture).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded each time, so files deleted in the viewer are gone from the grid.
        mAdapter.loadFiles();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra(PhotoViewActivity.KEY_PATH, mAdapter.getItem(position).imagePath);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The capture bar floats over other apps, so this screen steps aside.
        startService(new Intent(this, ScreenShotService.class));
        finish();
    }
}
