/*
 * Shows one image file full-screen with pinch zoom and lets the user edit, share or delete it.
 * onCreate reads the file path from the launching intent and loads it through Picasso into an
 * ImageView wrapped by a PhotoViewAttacher. The bottom buttons and the menu items lead to the same
 * edit, share and delete actions. Tapping the image shows or hides the action bar and slides the
 * bottom bar in or out with it. Deletion runs on a background thread, which then signals a
 * main-thread Handler that closes the screen.
 */
package net.dalrezo.android.photoview;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.view.ViewPropertyAnimatorCompatSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.io.File;

import net.dalrezo.android.AnalysisActionBarActivity;
import net.dalrezo.android.R;
import net.dalrezo.android.utils.IntentUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends AnalysisActionBarActivity implements com.squareup.picasso.Callback,
        View.OnClickListener {
    public static final String KEY_PATH = "key_path";
    /**
     * Below API 14 the bottom bar is shown or hidden at once, with no slide animation.
     */
    private static final boolean ALLOW_SHOW_HIDE_ANIMATIONS = Build.VERSION.SDK_INT >= 14;

    PhotoViewAttacher mAttacher;

    ImageView mImageView;

    String mPath;

    ProgressDialog mProgressDialog;

    LinearLayout mBottomButtons;

    /**
     * Created along with the activity, so it runs on the main thread; the delete thread reaches
     * the UI only through this handler. The message content is ignored: any message dismisses the
     * progress dialog and closes the screen.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        setUpViews();

        // The intent must carry KEY_PATH, because new File(null) throws a NullPointerException on
        // the next line.
        mPath = getIntent().getStringExtra(KEY_PATH);

        // Passing this as the Picasso callback makes onSuccess run once the bitmap is in the
        // ImageView.
        Picasso.with(getBaseContext()).load(new File(mPath)).into(mImageView, this);

        showInterstitial();
    }

    public void setUpViews() {
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.edit).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.del).setOnClickListener(this);

        mBottomButtons = (LinearLayout) findViewById(R.id.bottom_buttons);

        mImageView = (ImageView)findViewById(R.id.image);

        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Passes the current action-bar state, so the bars are hidden when they are
                // showing and shown when they are hidden.
                showActionBarOrBottomBar(getSupportActionBar().isShowing());
            }
        });
    }

    @Override
    public void onSuccess() {
        // The attacher has to recompute its zoom and pan bounds for the new drawable, which
        // Picasso sets asynchronously after setUpViews created the attacher.
        mAttacher.update();
    }

    @Override
    public void onError() {
    }

    private void showActionBarOrBottomBar(boolean isShowing) {
        if (isShowing) {
            getSupportActionBar().hide();
            doBottomAnimate(false);
        } else {
            getSupportActionBar().show();
            doBottomAnimate(true);
        }
    }

    private ViewPropertyAnimatorCompatSet mCurrentShowBottomButtonsAnim;

    /**
     * Slides the bottom bar by its own height. Any running slide is cancelled first, so a quick
     * second tap starts a new slide and does not compete with the last one.
     */
    public void doBottomAnimate(boolean isShow) {
        if (mCurrentShowBottomButtonsAnim != null) {
            mCurrentShowBottomButtonsAnim.cancel();
        }

        final ViewPropertyAnimatorListener listener = isShow ? mShowListener : mHideListener;
        if (ALLOW_SHOW_HIDE_ANIMATIONS) {
            ViewCompat.setAlpha(mBottomButtons, 1.0f);

            // Keeps the buttons from taking focus while they move. The show listener restores the
            // focus mode when the slide ends.
            mBottomButtons.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            ViewPropertyAnimatorCompatSet set = new ViewPropertyAnimatorCompatSet();
            // For example, with a bar 120 px high, showing starts at translationY 120 and eases to
            // 0 over 250 ms, while hiding moves from the current position to 120.
            final float translation = mBottomButtons.getHeight();
            float targetTranslation;
            ViewPropertyAnimatorCompat animator;
            int interpolatorId;
            if (isShow) {
                // The bar must be visible and pushed below its resting place before it can slide
                // up into view.
                mBottomButtons.setVisibility(View.VISIBLE);
                ViewCompat.setTranslationY(mBottomButtons, translation);
                targetTranslation = 0;
                interpolatorId = android.R.anim.decelerate_interpolator;
            } else {
                targetTranslation = translation;
                interpolatorId = android.R.anim.accelerate_interpolator;
            }

            animator = ViewCompat.animate(mBottomButtons).translationY(targetTranslation);
            set.play(animator);
            set.setInterpolator(AnimationUtils.loadInterpolator(getBaseContext(), interpolatorId));
            set.setDuration(250);
            set.setListener(listener);

            mCurrentShowBottomButtonsAnim = set;
            set.start();
        } else {
            // With no animation, the end callback is called at once with a null view, which both
            // listeners ignore.
            listener.onAnimationEnd(null);
        }
    }

    /**
     * Runs when a show slide finishes; it re-enables focus for the buttons that doBottomAnimate
     * blocked.
     */
    final ViewPropertyAnimatorListener mShowListener = new ViewPropertyAnimatorListener() {
        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            mBottomButtons.setVisibility(View.VISIBLE);
            mBottomButtons.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    };
    /**
     * Once the bar has slid down, it becomes GONE, so it takes no space or touches.
     */
    final ViewPropertyAnimatorListener mHideListener = new ViewPropertyAnimatorListener() {
        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            mBottomButtons.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(View view) {
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_view_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean ret = true;
        switch (id) {
            case R.id.action_edit:
                edit();
                break;

            case R.id.action_share:
                share();
                break;
            case R.id.action_del:
                del();
                break;
            // Any other item closes the screen before the superclass handles it; this includes the
            // home-as-up arrow enabled in setUpViews.
            default:
                finish();
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * The bottom-bar buttons use the same actions as the matching menu items.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.edit:
                edit();
                break;
            case R.id.share:
                share();
                break;
            case R.id.del:
                del();
                break;
        }
    }

    private void del() {
        // The dialog is never cleared, so only the first delete request in this activity's life
        // starts a deletion thread.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, "", getBaseContext().getResources().getString(R.string.deleting));

            new Thread() {
                @Override
                public void run() {
                    File f = new File(mPath);
                    f.delete();
                    // The result of delete() is not checked, so the screen closes after a 500 ms
                    // pause whether or not the file was removed.
                    mHandler.sendEmptyMessageDelayed(0, 500);
                }
            }.start();
        }
    }

    private void share() {
        startActivity(IntentUtils.getShareIntent(mPath));
    }

    private void edit() {
        startActivity(IntentUtils.getEditIntent(mPath));
    }
}
