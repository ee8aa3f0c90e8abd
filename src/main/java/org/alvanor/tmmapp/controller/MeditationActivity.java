/*
 * Runs one guided meditation screen: it loads a Meditation in the background, then steps through
 * its segments, one at a time, showing text, a drawing animation, the user's saved drawing, or a
 * gallery review, each with its own audio clip. Sizing the animation frame starts the load task,
 * whose result enables the menu and starts playback. From then on a countdown timer drives each
 * segment and advances the cursor when it ends. Play, pause, rewind, forward, back and the record
 * button all route through playMeditation, pauseMeditation and progressMeditation, which share
 * currentState, the timer, the media player and the touched location. Ending asks through a dialog
 * whether to keep or delete the saved session before returning to the meditation list.
 */
package org.alvanor.tmmapp.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;

import org.alvanor.tmmapp.Global;
import org.alvanor.tmmapp.R;
import org.alvanor.tmmapp.controller.Animations.AnimationStrategy;
import org.alvanor.tmmapp.controller.Animations.DrawingAnimation;
import org.alvanor.tmmapp.controller.Animations.FadeAnimation;
import org.alvanor.tmmapp.controller.Animations.LocatingAnimation;
import org.alvanor.tmmapp.controller.Animations.OpeningAnimation;
import org.alvanor.tmmapp.controller.Animations.ScanningAnimation;
import org.alvanor.tmmapp.model.meditations.Meditation;
import org.alvanor.tmmapp.model.meditations.Meditation.SegmentType;
import org.alvanor.tmmapp.model.savedsessions.SavedSessionsDatabaseHelper;

public class MeditationActivity extends ParentActivity implements LocatorTouchView.LocatorTouchViewListener {

    /**
     * Values held in currentState; setState swaps the menu icon and screen-on flag for each, and
     * playMeditation builds a segment only from STATE_INIT and resumes only from STATE_PAUSED.
     */
    public final static int STATE_INIT = 0;
    public final static int STATE_PLAYING = 1;
    public final static int STATE_PAUSED = 2;
    public final static int STATE_STOPPED = 3;
    /**
     * Request code for the drawing screen; onActivityResult acts only on this code with RESULT_OK.
     */
    public static final int REQUEST_DRAW = 10;
    /**
     * Private preferences store for the touched point and the "userBitmap_saved" flag, which
     * together keep a located point from being saved more than once.
     */
    private static final String PREFS_TEMP = "MyTempPrefsFile";
    /**
     * Directions passed to Meditation.move; only a failed backward move still replays the current
     * segment.
     */
    private static final int GO_BACK = -1;
    private static final int GO_FORWARD = 1;

    private int currentState = STATE_INIT;
    /**
     * The animation size is in pixels after scaling; mPausedTimeRemaining and mTimeRemaining count
     * seconds of the whole meditation, and mCurrentDuration counts seconds left in the current
     * segment.
     */
    private int mAnimationWidth,
            mAnimationHeight,
            mPausedTimeRemaining,
            mTimeRemaining,
            mCurrentDuration;

    private FrameLayout mAnimationFrame;
    private LocatorTouchView mLocatorView;
    private AnimationView mAnimationView;
    private AnimationStrategy mCurrentAnimation;
    private MenuItem mPlayMenuItem;
    private MenuItem mCountdownMenuItem;
    private RecordButton mRecordButton;
    private MyCountdownTimer mCountdownTimer;

    private Bitmap mUserBitmap;
    private TextView mMeditationTextView;
    private TextView mSubtitleView;
    private ImageView mDrawingView;
    private Point mUserLocation;
    private MediaPlayer mMediaPlayer;
    private int mAudioResId;
    private int mAudioPosition;
    private Meditation mMeditation;
    private Resources mResources;
    private SavedSessionsDatabaseHelper mDbHelper;
    private int mModel;
    private GalleryLayout mGalleryView;
    private LinearLayout mMainFrame;
    private MenuItem mForwardMenuItem;
    private MenuItem mRewindMenuItem;

    /**
     * isDrawings turns true once the drawing screen returns OK and decides which end dialog and
     * review text are shown; skipToEnd makes the next segment build use the fixed post-drawing
     * pause and leave the audio untouched.
     */
    private boolean meditationOver;
    private boolean audioComplete;
    private boolean isDrawings;
    private boolean skipToEnd;

    /**
     * Cancelled and cleared on exit so that a load still running does not call back into a
     * finished screen.
     */
    AsyncTask<Integer, Void, Meditation> mLoadMeditationTask;
    AsyncTask<Integer, Integer, Void> mLoadMeditationDrawingsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras, since getExtras() is read here without a null
        // check; skipToEnd comes in from it.
        skipToEnd = getIntent().getExtras().getBoolean("skipToEnd");
        setContentView(R.layout.activity_meditation);
        mMainFrame = ((LinearLayout) findViewById(R.id.meditation_frame));
        mDrawingView = (ImageView) findViewById(R.id.user_drawing);
        mRecordButton = (RecordButton) findViewById(R.id.button_record);
        mRecordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pauseMeditation();
                launchPaintActivity();
            }
        });

        // Hidden until a RECORDING segment shows it; a tap pauses everything before opening the
        // drawing screen.
        mRecordButton.setVisibility(View.INVISIBLE);
        mMeditationTextView = (HandwrittenTextView) findViewById(R.id.meditation_text);
        mSubtitleView = (TextView) findViewById(R.id.meditation_subtitle);

        mResources = getApplicationContext().getResources();
        mDbHelper = new SavedSessionsDatabaseHelper(this);

        final Bundle b = getIntent().getExtras();

        final FrameLayout animationFrame = (FrameLayout) findViewById(R.id.main_animation);
        mAnimationFrame = animationFrame;
        if (animationFrame != null) {
            // Width is zero before the first layout pass, so the sizes are computed inside a
            // global-layout callback and the meditation load starts only once the frame has a real
            // width.
            animationFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {

                    // Both sizes come from the frame width. With a width of 1000 px,
                    // MEDITATION_BITMAP_SCALING 50 and ANIMATION_HEIGHT_RATIO 75: width = 1000 /
                    // (100/50) = 500 and height = 1000 × 0.75 / 2 = 375.
                    float heightRatio = (float) mResources.getInteger(R.integer.ANIMATION_HEIGHT_RATIO) / 100;
                    mAnimationWidth = (int) (animationFrame.getWidth() / (100f / mResources.getInteger(R.integer.MEDITATION_BITMAP_SCALING)));
                    mAnimationHeight = (int) (animationFrame.getWidth() * heightRatio / (100f / mResources.getInteger(R.integer.MEDITATION_BITMAP_SCALING)));
                    // The argument order, width, height, id and resource id, must match the
                    // params[0..3] order read in LoadMeditationTask.doInBackground.
                    mLoadMeditationTask = new LoadMeditationTask().execute(
                            mAnimationWidth,
                            mAnimationHeight,
                            b.getInt("meditationId"),
                            b.getInt("meditationRID"));
                    // The listener removes itself so that later layout passes do not start the
                    // load again; the removal method was renamed at API 16, hence the version
                    // check.
                    if (android.os.Build.VERSION.SDK_INT >= 16)
                        animationFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        animationFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        isDrawings = false;
        // The model number chosen elsewhere defaults to 1 and is passed to the loader and to every
        // animation update.
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        mModel = prefs.getInt("MyModel", 1);

    }

    /**
     * Runs on the UI thread once the load task returns; it assumes onCreateOptionsMenu has already
     * set the menu item fields, because it enables them without null checks.
     */
    private void meditationLoaded() {
        mRewindMenuItem.setEnabled(true);
        mPlayMenuItem.setEnabled(true);
        mForwardMenuItem.setEnabled(true);
        ((ProgressBar) findViewById(R.id.loading_progress)).setVisibility(View.INVISIBLE);

        // Both overlays share one set of layout params; the locator view is added second, so it
        // lies above the animation and receives touches only inside the meditation's touch region.
        mAnimationView = new AnimationView(this);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_animation);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        frameLayout.addView(mAnimationView, params);

        mLocatorView = new LocatorTouchView(MeditationActivity.this);
        mLocatorView.registerListener(MeditationActivity.this);
        mLocatorView.setTouchRegion(mMeditation.getTouchRegion());
        frameLayout.addView(mLocatorView, params);

        // currentState is still STATE_INIT here, so this call builds the first segment and starts
        // its audio and timer.
        playMeditation();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.meditation_actionbar, menu);

        // These fields are kept so that playback code can enable the items, swap the play and
        // pause icon and write the countdown into the title of the countdown item.
        mPlayMenuItem = menu.findItem(R.id.action_pause);
        mForwardMenuItem = menu.findItem(R.id.action_forward);
        mRewindMenuItem = menu.findItem(R.id.action_rewind);
        mCountdownMenuItem = menu.findItem(R.id.action_countdown);

        super.onCreateOptionsMenu(menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item reports handled, including ids that no case matches.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_rewind:
                progressMeditation(GO_BACK);
                break;
            // One item toggles: it pauses while playing and otherwise plays, which resumes from
            // STATE_PAUSED or rebuilds the segment from STATE_INIT.
            case R.id.action_pause:
                if (currentState == STATE_PLAYING)
                    pauseMeditation();
                else
                    playMeditation();
                break;
            case R.id.action_forward:
                progressMeditation(GO_FORWARD);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Before the load completes there is nothing to pause, so only the end dialog appears.
        if (mMeditation != null)
            pauseMeditation();
        endMeditation(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requires both a loaded meditation, which is what creates mAnimationView, and a playing
        // state.
        if (mAnimationView != null && currentState == STATE_PLAYING) {
            playMeditation();
        }
    }

    @SuppressLint("Override")
    @Override
    protected void onPause() {
        // mAnimationView exists only after loading, so a pause before then does nothing.
        if (mAnimationView != null) {
            mAnimationView.setMode(AnimationView.PAUSE);
            pauseMeditation();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mMediaPlayer != null) {
            // reset() returns the player to its idle state, so onRestart prepares it again, at the
            // position kept here, before it can play.
            mAudioPosition = mMediaPlayer.getCurrentPosition();
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.reset();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + mAudioResId));
                mMediaPlayer.prepare();
                mMediaPlayer.seekTo(mAudioPosition);
            } catch (IOException e) {
                Log.e("MeditationActivity", "Can't prepare the audio again: " + e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each new segment releases the player before it; the last one goes with the screen.
        if (mMediaPlayer != null)
            mMediaPlayer.release();
    }

    /*
     * Act when a player's state changes
     */

    private void setState(int s) {

        // The cases fall through. PAUSED sets the play icon, then STOPPED clears the window's
        // keep-screen-on flag, then INIT sets the play icon and breaks; so PAUSED and STOPPED both
        // clear the flag, INIT only changes the icon, and PLAYING sets the pause icon and keeps
        // the screen on.
        switch (s) {
            case STATE_PAUSED:
                mPlayMenuItem.setIcon(android.R.drawable.ic_media_play);
            case STATE_STOPPED:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            case STATE_INIT:
                mPlayMenuItem.setIcon(android.R.drawable.ic_media_play);
                break;
            case STATE_PLAYING:
                mPlayMenuItem.setIcon(android.R.drawable.ic_media_pause);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            default:
                break;
        }
        // Stored after the switch, so STATE_INIT can be set just before playMeditation to make it
        // rebuild the segment.
        currentState = s;
    }

    /*
     * Update the position in the animation (and remove the drawings review when leaving it)
     */
    private boolean progressMeditation(int direction) {

        // User has touched screen and progressing ... save coordinates and
        // image
        if (mCurrentAnimation instanceof LocatingAnimation && mUserLocation != null) {
            // The point is written to the database only once per touch: registerLocation sets the
            // flag false, and the first move after that sets it true.
            SharedPreferences prefs = getSharedPreferences(PREFS_TEMP, MODE_PRIVATE);
            Boolean saved = prefs.getBoolean("userBitmap_saved", false);
            if (!saved) {
                mUserBitmap = ((LocatingAnimation) mCurrentAnimation).getLocationBitmap();
                // The touched point is stored as a percentage of the animation size; with a width
                // of 500 and a touch at x = 125, the saved x is 125 / 500 × 100 = 25.
                mDbHelper.saveLocationCoordinatesForSession(mMeditation.getId(), mMeditation.getTitle(), mMeditation.getSessionTime(), new Point((int) ((float) mUserLocation.x / mAnimationWidth * 100), (int) ((float) mUserLocation.y / mAnimationHeight * 100)));
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("userBitmap_saved", true);
                editor.commit();
            }
        }

        boolean needsRefresh = false;

        // Read before move(), since afterwards the segment type is that of the new position and
        // the gallery of a review segment that is being left could not be detected.
        if (mMeditation.getSegmentType() == SegmentType.REVIEWING) {
            needsRefresh = true;
        }

        boolean result = mMeditation.move(direction);
        // Moving back past the first segment fails but still replays the first segment; a failed
        // forward move ends the meditation only if the cursor is on the last segment.
        if (result || (!result && direction < 0)) { // either the new position
            // is valid or we tried to move back past the first segment
            setState(STATE_INIT);
            if (needsRefresh) {
                removeDrawingReview();
            }

            playMeditation();
        } else {
            // is last segment
            if (mMeditation.getCursorPosition() == mMeditation.getTotalSegments() - 1) {
                setState(STATE_STOPPED);
                endMeditation(false);
            }
        }
        return result;
    }

    private int getProgress() {
        // Gives the cursor as a percentage of the last index; with 7 segments and the cursor at 3,
        // 3 / 6 × 100 = 50.
        int progress = (int) (((float) mMeditation.getCursorPosition() / (mMeditation.getTotalSegments() - 1)) * 100);
        Log.d("MeditationActivity", "Current progress is  = " + progress);
        return progress;
    }

    private void launchPaintActivity() {

        // The timer is cancelled and the audio is stopped, not paused; on return, onActivityResult
        // rebuilds the segment from STATE_INIT instead of resuming.
        cancelTimer();
        if (mMediaPlayer != null)
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
        mAnimationView.pauseAnimation();

        Intent intent = new Intent(getApplicationContext(), PaintActivity.class);
        // The drawing screen gets the session and drawing index, so that its picture can later be
        // read back by getDrawing for the same session and index.
        intent.putExtra("sessionTime", mMeditation.getSessionTime());
        intent.putExtra("drawingIndex", mMeditation.getDrawingIndex());
        intent.putExtra("meditationTitle", mMeditation.getTitle());
        intent.putExtra("meditationId", mMeditation.getId());
        intent.putExtra("drawingName", mMeditation.getDrawingName());
        startActivityForResult(intent, REQUEST_DRAW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_DRAW && (resultCode == Activity.RESULT_OK)) {
            // A missing extra counts as true, so by default the rebuilt segment uses the fixed
            // post-drawing pause and skips its audio; on any other result the screen stays paused.
            skipToEnd = data.getBooleanExtra("skipToEnd", true);
            isDrawings = true;
            // Set directly rather than through setState, so the icon and window flag change only
            // when playMeditation calls setState(STATE_PLAYING).
            currentState = STATE_INIT;
            if (mCurrentAnimation != null)
                playMeditation();
        }
    }

    private void cancelTimer() {
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
    }

    private void pauseMeditation() {
        if (mCountdownTimer != null) {
            // The overall seconds left are kept so that the next playMeditation from STATE_PAUSED
            // restarts the clock from here; mCurrentDuration, which onTick keeps current, supplies
            // the seconds left in the segment.
            mPausedTimeRemaining = (int) mCountdownTimer.getTimeRemaining();
            cancelTimer();
        }

        if (mMediaPlayer != null)
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.pause();
        mAnimationView.pauseAnimation();
        mMainFrame.setKeepScreenOn(false);
        setState(STATE_PAUSED);
    }

    private void playMeditation() {

        // Any previous timer is dropped first so that two timers never tick at once; this method
        // always ends by starting a new one, except while a locating animation waits for a touch.
        cancelTimer();
        mMainFrame.setKeepScreenOn(true);
        // From STATE_PAUSED the overall clock continues from the paused value; otherwise it
        // restarts from the meditation's own remaining time for the current position.
        mTimeRemaining = (currentState == STATE_PAUSED) ? mPausedTimeRemaining : mMeditation.getTimeRemaining();

        SegmentType segmentType = mMeditation.getSegmentType();

        AnimationStrategy animStrategy = null;
        // STATE_INIT builds the segment, STATE_PAUSED resumes the player and animation, and any
        // other state only restarts the timer below.
        switch (currentState) {
            case STATE_INIT:
                // The previous segment's animation, text, record button and touch input are
                // cleared before the new segment type decides what to show again.
                mAnimationView.setVisibility(View.GONE);
                resetTextViews();

                int cursorPos = mMeditation.getCursorPosition();

                mRecordButton.setVisibility(View.INVISIBLE);
                mLocatorView.setTouchEnabled(LocatorTouchView.TOUCH_DISABLED);

                String[] startStrokeBitmapArr = mMeditation.getBitmapIds(Meditation.START_STROKE_BITMAPS);
                String[] endStrokeBitmapArr = mMeditation.getBitmapIds(Meditation.END_STROKE_BITMAPS);
                String[] startFillBitmapArr = mMeditation.getBitmapIds(Meditation.START_FILL_BITMAPS);
                String[] endFillBitmapArr = mMeditation.getBitmapIds(Meditation.END_FILL_BITMAPS);

                Point[][] coordinates = mMeditation.getAnimationCoordinates();
                mDrawingView.setVisibility(View.INVISIBLE);

                byte[] imageBytes = null;

                // A review segment shows only the gallery and gets no animation strategy, so
                // mCurrentAnimation becomes null.
                if (segmentType == SegmentType.REVIEWING) {

                    mAnimationFrame.setBackgroundDrawable(null);
                    layoutDrawingsReview();
                } else {

                    if (segmentType == SegmentType.READING) {
                        mMeditationTextView.setText(mMeditation.getDescription());
                        mMeditationTextView.setVisibility(View.VISIBLE);
                        fadeUpText(mMeditationTextView);
                    } else {
                        mAnimationView.setVisibility(View.VISIBLE);
                        // show the user's drawing for this segment, if any

                        if (mMeditation.getDrawingIndex() > 0) {

                            imageBytes = mDbHelper.getDrawing(mMeditation.getSessionTime(), mMeditation.getDrawingIndex());
                            if (imageBytes != null) {
                                if (Build.VERSION.SDK_INT < 11) {
                                    mDrawingView.setAlpha(255);
                                } else {
                                    mDrawingView.setAlpha(1.0f);
                                }
                                mDrawingView.setVisibility(View.VISIBLE);
                                mDrawingView.setImageBitmap(null);
                                // The stored bytes are decoded and scaled to the preview size from
                                // resources, without keeping the aspect ratio.
                                Bitmap drawingBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                                drawingBitmap = Bitmap.createScaledBitmap(drawingBitmap, mResources.getInteger(R.integer.DRAWING_PREVIEW_WIDTH), mResources.getInteger(R.integer.DRAWING_PREVIEW_HEIGHT), false);
                                mDrawingView.setImageBitmap(drawingBitmap);
                            }

                        }
                        String text = mMeditation.getDescription();
                        if (imageBytes == null && text.length() > 0) {
                            mSubtitleView.setVisibility(View.VISIBLE);
                            mSubtitleView.setText(text);
                            fadeUpText(mSubtitleView);
                        }

                        switch (segmentType) {
                            case RECORDING:
                                mRecordButton.setVisibility(View.VISIBLE);
                                // Skipped when returning from drawing and below API 11, where the
                                // view has no alpha animation; the button then simply appears.
                                if (!skipToEnd && Build.VERSION.SDK_INT >= 11) {
                                    // fade record button in
                                    mRecordButton.setAlpha(0);
                                    mRecordButton
                                            .animate()
                                            .alpha(1)
                                            .setDuration(2000)
                                            .setListener(null);
                                }

                            // RECORDING has no break above, so a recording segment gets the same
                            // drawing animation as a focusing one; animation style 0 selects the
                            // body outline and any other value the chakra outline.
                            case FOCUSING:

                                DrawingAnimation.PaintStyle style;
                                if (mMeditation.getAnimationStyle() == 0) {
                                    style = DrawingAnimation.PaintStyle.BODYOUTLINE;
                                } else {
                                    style = DrawingAnimation.PaintStyle.CHAKRAOUTLINE;
                                }
                                animStrategy = new DrawingAnimation(this, style);

                                animStrategy.update(mModel, mAnimationWidth, mAnimationHeight, coordinates, startStrokeBitmapArr,
                                        endStrokeBitmapArr, startFillBitmapArr, endFillBitmapArr, mUserBitmap, 0);
                                break;
                            case FADING:

                                animStrategy = new FadeAnimation(this, FadeAnimation.FADE_DOWN);
                                animStrategy.update(mModel, mAnimationWidth, mAnimationHeight, null, startStrokeBitmapArr,
                                        endStrokeBitmapArr, startFillBitmapArr, endFillBitmapArr, mUserBitmap, 0);
                                ((FadeAnimation) animStrategy).startFading();

                                if (mMeditation.getDrawingIndex() > 0) {
                                    fadeUserDrawing(mMeditation.getAnimationSpeed() * 40);
                                }

                                break;
                            // Touch input is enabled only here; registerLocation then stores the
                            // point and starts the short timer that ends the segment.
                            case LOCATING:

                                animStrategy = new LocatingAnimation(this);
                                animStrategy.update(mModel, mAnimationWidth, mAnimationHeight, coordinates, startStrokeBitmapArr,
                                        endStrokeBitmapArr, startFillBitmapArr, endFillBitmapArr, null, 0);
                                mLocatorView.setTouchEnabled(LocatorTouchView.TOUCH_ENABLED);
                                break;

                            case SCANNING:

                                animStrategy = new ScanningAnimation(this);
                                animStrategy.update(mModel, mAnimationWidth, mAnimationHeight, coordinates,
                                        startStrokeBitmapArr, endStrokeBitmapArr, startFillBitmapArr, endFillBitmapArr, null, mMeditation.getSequenceTimeout());
                                break;

                            case OPENING:
                                animStrategy = new OpeningAnimation(this);

                                ((OpeningAnimation) animStrategy).setTouchPosition(mUserLocation);

                                animStrategy.update(mModel, mAnimationWidth, mAnimationHeight, null, startStrokeBitmapArr,
                                        endStrokeBitmapArr, null, null, mUserBitmap, 0);
                                break;
                            case APPEARING:

                                animStrategy = new FadeAnimation(this, FadeAnimation.FADE_UP);
                                animStrategy.update(mModel, mAnimationWidth, mAnimationHeight, null, startStrokeBitmapArr,
                                        endStrokeBitmapArr, startFillBitmapArr, endFillBitmapArr, mUserBitmap, 0);
                                ((FadeAnimation) animStrategy).startFading();
                                break;
                            default:

                        }
                        int speed = mMeditation.getAnimationSpeed();
                        mAnimationView.setAnimation(animStrategy, speed);


                    }
                }
                mCurrentAnimation = animStrategy;

                // After returning from drawing, the segment lasts the fixed post-drawing pause,
                // and the current player is neither replaced nor restarted; the flag is cleared so
                // that the next segment plays its audio.
                if (skipToEnd) {
                    mCurrentDuration = getResources().getInteger(R.integer.PAUSE_AFTER_DRAWING);
                    skipToEnd = false;
                } else {
                    // stop any audio still playing and release the old player before creating a new one
                    if (mMediaPlayer != null) {
                        if (mMediaPlayer.isPlaying())
                            mMediaPlayer.stop();
                        mMediaPlayer.release();
                    }

                    String audioResource = mMeditation.getAudioLocation();
                    String pkgName = getPackageName();
                    Resources resources = getResources();

                    // fall back to the stub resource when the segment has no audio
                    mAudioResId = resources.getIdentifier(audioResource.equals("") ? "stub" : audioResource, "raw", pkgName);
                    // create() returns a prepared player, so start() can follow directly;
                    // audioComplete is reset here and set by the completion listener, so a resume
                    // after the clip has ended does not play it again.
                    mMediaPlayer = MediaPlayer.create(getApplicationContext(), mAudioResId);
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            audioComplete = true;
                        }
                    });
                    audioComplete = false;

                    mMediaPlayer.start();
                    // Segment durations are in seconds, and the timer below multiplies them by
                    // 1000.
                    mCurrentDuration = mMeditation.getDuration();
                }
                setState(STATE_PLAYING);
                break;

            case STATE_PAUSED:
                if (mMediaPlayer != null)
                    if (!mMediaPlayer.isPlaying() && !audioComplete) {
                        mMediaPlayer.start();
                    }
                mAnimationView.resumeAnimation();
                setState(STATE_PLAYING);
                break;
            default:
                // no-op
        }

        // A recording segment hides the time in the menu and ticks every 100 ms instead of every
        // second, so the record button's remaining-time fraction updates more often.
        boolean timerOn = (segmentType != SegmentType.RECORDING);

        // A locating animation gets no timer here, so the segment waits for a touch;
        // registerLocation starts its timer instead.
        if (!(mCurrentAnimation instanceof LocatingAnimation)) {

            if (mMeditation.getSegmentType() == SegmentType.RECORDING) {
                mCountdownTimer = new MyCountdownTimer(mCurrentDuration * 1000, 100, timerOn);
            } else
                mCountdownTimer = new MyCountdownTimer(mCurrentDuration * 1000, 1000, timerOn);
            mCountdownTimer.start();
        }
    }

    private void resetTextViews() {
        // Both views go back to empty, fully opaque and gone. Below API 11 there is no setAlpha,
        // so a zero-length 1→1 AlphaAnimation with fill-after undoes any earlier fade.
        TextView[] views = new TextView[]{mSubtitleView, mMeditationTextView};

        for (TextView tv : views){
            Animation a = tv.getAnimation();
            if (a != null)
                a.cancel();
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                tv.setAlpha(1);
            }
            else {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
                alphaAnimation.setDuration(0); // Make animation instant
                alphaAnimation.setFillAfter(true); // Tell it to persist after the animation ends
                tv.startAnimation(alphaAnimation);
            }
            tv.setText("");
            tv.setVisibility(View.GONE);
        }
    }

    private void fadeUpText(TextView textView) {
        // The fade length scales with the segment's animation speed: speed × 10 ms from API 11 up,
        // and speed × 40 ms with the older animation, so a speed of 100 fades in over 1 s or 4 s.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            textView.setAlpha(0);
            textView.animate()
                    .alpha(1)
                    .setDuration(mMeditation.getAnimationSpeed() * 10)
                    .setListener(null);
        } else {
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(mMeditation.getAnimationSpeed() * 40);
            anim.setFillAfter(true);
            textView.startAnimation(anim);
        }
    }

    private void fadeDownText() {
        TextView[] views = new TextView[]{mSubtitleView, mMeditationTextView};

        for (TextView tv : views){
            // Only views with text fade out. The timer calls this on every tick in the last two
            // seconds, so the same fade can start more than once.
            if (tv.getText().length() > 0) {
                if (android.os.Build.VERSION.SDK_INT >= 11) {
                    tv.animate()
                            .alpha(0)
                            .setDuration(1300)
                            .setListener(null);
                } else {
                    AlphaAnimation anim = new AlphaAnimation(1, 0);
                    anim.setDuration(1300);
                    anim.setFillAfter(true);
                    tv.startAnimation(anim);
                }
            }
        }
    }


    /**
     * Fades the user's drawing out over a fixed duration.
     *
     * @param speed not used
     */
    private void fadeUserDrawing(int speed) {
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(4000);
        anim.setAnimationListener(mFadeAnimationOverListener);
        mDrawingView.startAnimation(anim);
    }

    /**
     * When the 4 s fade ends, the bitmap is dropped and the view is hidden, so the faded drawing
     * does not reappear once the animation ends.
     */
    private Animation.AnimationListener mFadeAnimationOverListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            mDrawingView.setImageBitmap(null);
            mDrawingView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * The gallery covers the main frame and is kept in mGalleryView so removeDrawingReview can
     * take it off again; without drawings it shows the "no drawings" text instead of the segment
     * description.
     */
    private void layoutDrawingsReview() {

        mGalleryView = new GalleryLayout(this);
        mGalleryView.setSession(mMeditation.getSessionTime());
        mGalleryView.setText(isDrawings ? mMeditation.getDescription() : mResources.getString(R.string.no_drawings));
        mMainFrame.addView(mGalleryView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removeDrawingReview() {

        mMainFrame.removeView(mGalleryView);
        mGalleryView = null;
        System.gc();
    }


    /**
     * Stops the finished clip and resets the player, then advances; the reset leaves the player
     * idle, and playMeditation then releases it and creates a new one for the next segment.
     */
    protected void onCountDownOver() {

        setState(STATE_INIT);
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.reset();
        }
        progressMeditation(GO_FORWARD);

    }

    /**
     * manualInitiated is true when Back starts the end and false when the last segment has
     * finished; together with isDrawings it picks one of four dialog texts.
     */
    private void endMeditation(boolean manualInitiated) {

        SharedPreferences prefs = getSharedPreferences(PREFS_TEMP, MODE_PRIVATE);
        Boolean saved = prefs.getBoolean("userBitmap_saved", false);

        // No drawings at the meditation's end: discard the session saved for the located point. Back
        // leaves it to the dialog's OK, so that Cancel goes on with the session.
        if (!isDrawings && saved && !manualInitiated) {
            mDbHelper.deleteSession(mMeditation.getSessionTime());
        }

        if (!isDrawings) {
            if (!manualInitiated) {
                showAlertDialogBeforeExit(getResources().getString(R.string.meditation_over_title),
                        getResources().getString(R.string.meditation_over_message));
            } else {
                showAlertDialogBeforeExit(getResources().getString(R.string.meditation_oktoend),
                        getResources().getString(R.string.meditation_oktoend_message));
            }
        } else {
            if (!manualInitiated) {
                showSaveAlertDialog(getResources().getString(R.string.meditation_over_title),
                        getResources().getString(R.string.meditation_save_before_exit));
            } else {
                showSaveAlertDialog(getResources().getString(R.string.meditation_oktoend),
                        getResources().getString(R.string.meditation_save_before_exit));
            }
        }

        // Set before any dialog choice, so Cancel still leaves this flag set.
        meditationOver = true;
        mMainFrame.setKeepScreenOn(false);
    }

    /**
     * Shown only after drawings were made: "Don't save" deletes the session, Save keeps it, and
     * Cancel resumes playback unless the meditation has already stopped.
     */
    private void showSaveAlertDialog(String titleMessage, String bodyMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder

                .setMessage(bodyMessage)
                .setTitle(titleMessage)

                .setNeutralButton(R.string.dont_save,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (isDrawings) {
                                    mDbHelper.deleteSession(mMeditation
                                            .getSessionTime());
                                }
                                exitMeditation();

                            }
                        })
                .setPositiveButton(R.string.save,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!isDrawings) {
                                    mDbHelper.deleteSession(mMeditation
                                            .getSessionTime());
                                }

                                exitMeditation();

                            }
                        });

        // Add the buttons
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if (currentState != STATE_STOPPED)
                            playMeditation();
                    }
                });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Releases the meditation and the load tasks, clears the shared bitmap cache, and returns to
     * the list; CLEAR_TOP drops the screens above an existing list activity instead of stacking a
     * new one.
     */
    private void exitMeditation() {
        mMeditation = null;
        if (mLoadMeditationTask != null)
            mLoadMeditationTask.cancel(true);
        if (mLoadMeditationDrawingsTask != null)
            mLoadMeditationDrawingsTask.cancel(true);
        mLoadMeditationDrawingsTask = null;
        mLoadMeditationTask = null;
        Global.clearBitmapMemoryCache();
        Intent intent = new Intent(getApplicationContext(),
                MeditationListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    /**
     * Shown when no drawings were made: OK deletes the session when a meditation is loaded and
     * returns to the list, while Cancel goes on playing.
     */
    private void showAlertDialogBeforeExit(String titleMessage, String bodyMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder

                .setMessage(bodyMessage)
                .setTitle(titleMessage)
                        // Add the buttons
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // User cancelled the dialog; a meditation still loading plays once loaded
                                if (currentState != STATE_STOPPED && mMeditation != null)
                                    playMeditation();
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (!isDrawings && mMeditation != null) {
                                    mDbHelper.deleteSession(mMeditation
                                            .getSessionTime());
                                }
                                mMeditation = null;
                                if (mLoadMeditationTask != null)
                                    mLoadMeditationTask.cancel(true);
                                if (mLoadMeditationDrawingsTask != null)
                                    mLoadMeditationDrawingsTask.cancel(true);
                                mLoadMeditationDrawingsTask = null;
                                mLoadMeditationTask = null;
                                Intent intent = new Intent(
                                        getApplicationContext(),
                                        MeditationListActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();

                            }
                        })
                .create()
                .show();
    }

    /**
     * Called by LocatorTouchView for a touch in its region; touches outside a locating segment are
     * ignored.
     */
    @Override
    public void registerLocation(Point location) {

        Log.d("MeditationActivity", "Registering point " + location.toString());

        if (mCurrentAnimation instanceof LocatingAnimation) {
            mUserLocation = location;
            ((LocatingAnimation) mCurrentAnimation).setTouchPosition(mUserLocation);

            // The point is kept in the temporary preferences, and the saved flag is cleared so
            // that the next progressMeditation writes this new point to the database.
            SharedPreferences prefs = getSharedPreferences(PREFS_TEMP, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("userLocation_x", location.x);
            editor.putInt("userLocation_y", location.y);
            editor.putBoolean("userBitmap_saved", false);
            editor.commit();

            if (mCountdownTimer != null)
                mCountdownTimer.cancel();
            // Each new touch restarts a 5 s countdown with the time shown, so the segment ends 5 s
            // after the last touch.
            mCountdownTimer = new MyCountdownTimer(5000, 1000, true);
            mCountdownTimer.start();

        }

    }

    /**
     * Builds the meditation off the UI thread from the scaled size, id and resource id;
     * onPostExecute runs on the UI thread, where it publishes the result and starts playback.
     */
    private class LoadMeditationTask extends
            AsyncTask<Integer, Void, Meditation> {

        boolean showRawColors;
        Meditation meditation;


        @Override
        protected Meditation doInBackground(Integer... params) {

            meditation = MeditationLoader.buildMeditation(getApplicationContext(), mModel,
                    params[0], params[1], params[2], params[3], true, true);
            return meditation;
        }

        @Override
        protected void onPostExecute(final Meditation meditation) {

            mMeditation = meditation;
            meditationLoaded();

        }

    }

    /**
     * Counts down one segment. Each tick updates the segment seconds in mCurrentDuration, the
     * record button's fraction and the overall clock in the menu, and onFinish advances to the
     * next segment.
     */
    private class MyCountdownTimer extends CountDownTimer {
        float timeRemaining;
        boolean showTime;
        long startMillis;
        boolean startedFading;

        public MyCountdownTimer(long millisInFuture, long countDownInterval, boolean showTimeRemaining) {
            super(millisInFuture, countDownInterval);
            showTime = showTimeRemaining;
            // The starting length in milliseconds is kept, since the elapsed time and the fraction
            // left are both measured against it.
            startMillis = millisInFuture;
            startedFading = false;
        }

        public float getTimeRemaining() {
            return this.timeRemaining;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Within the last two seconds of the segment, the on-screen text starts to fade out.
            if (millisUntilFinished <= 2000) {
                fadeDownText();
            }
            // Keeping this current lets a resume after a pause restart the timer with only the
            // seconds left in the segment.
            mCurrentDuration = (int) (millisUntilFinished / 1000);

            mRecordButton.updateFractionTimeLeft((double) millisUntilFinished / startMillis);

            // Overall seconds left = overall at start minus whole seconds elapsed. With
            // mTimeRemaining 600, a 30000 ms start and 25400 ms left: 600 − (30 − 25) = 595, shown
            // as "9 : 55".
            timeRemaining = mTimeRemaining - (startMillis / 1000 - millisUntilFinished / 1000);

            if (showTime) {
                int min = (int) (timeRemaining / 60);
                int sec = (int) timeRemaining - (min * 60);
                // Seconds are zero-padded to two digits, so 65 seconds reads "1 : 05".
                String sSeconds = (sec <= 9) ? ("0" + sec) : ("" + sec);
                mCountdownMenuItem.setTitle(min + " : " + sSeconds);
            }
        }

        @Override
        public void onFinish() {
            // Also called for the 5 s timer after a touch, so a located segment advances the same
            // way as a timed one.
            onCountDownOver();
        }
    }



}
