/*
 * Draws a row of piano keys, plays a note for each touched key and flashes a highlight that fades
 * out. attach starts a LoadThread that renders key tiles and images, loads one sound per key,
 * queues layoutKeys on the UI thread and reports completion. layoutKeys fits the keys to the view
 * width and places the bobbing key views. TouchHandler maps touches to keys and calls pressKey,
 * and onDraw paints tiles and fading highlights. release and the load thread share this view's
 * monitor and the destroyed flag.
 */
package com.jallania.mybabypiano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.Objects;

import app.kiosk.AssetBitmaps;
import app.kiosk.RewardAdManager;
import app.resources2.TileBackground;
import app.resources2.ViewIds;

public class Piano extends View implements PlaybackController.NoteListener {
    /**
     * Key i loads the sound file built from entry i, so the 16 entries cover the largest key
     * count.
     */
    private final String[] noteNames = {"c5", "d5",
            "e5", "f5", "g5", "a5", "b5",
            "c6", "d6", "e6", "f6", "g6", "a6", "b6",
            "c7", "d7"};
    /**
     * Key width in inches: a pixel width divided by xdpi * 0.4 gives a key count. A 1920 px screen
     * at 320 dpi gives 1920 / 128 = 15 keys.
     */
    private final float sizeRatio = 0.4f;
    /**
     * Highlight runs top to bottom through white at alpha 0x55, 0xFF and 0x88; with no positions
     * given, the colors are spread evenly.
     */
    private final int[] gradientColors = new int[]{0x55FFFFFF, 0xFFFFFFFF, 0x88FFFFFF};
    private VibeListener vibeListener = null;
    private LoadingListener loadingListener = null;

    private CompleteListener completeListener = null;

    private float xdpi;

    private int screenLong, screenShort;

    private int layoutWidth = 0, layoutHeight = 0;

    private Handler uiHandler;

    /**
     * keyCount is the count in use, clamped to 8..16; maxKeyCount is the unclamped count from the
     * real screen and caps later recounts.
     */
    private int keyCount, maxKeyCount;

    private int keyWidth, keyHeight;

    /**
     * Source rect for the key tiles, the size they are rendered at; its width is also the
     * reference when layoutKeys rescales key images.
     */
    private Rect keyboardRect;

    private Rect[] keyRects;

    private Bitmap[] keyImages=null;
    private Bitmap[] keyBackgrounds = null;

    private Paint[] keyPaints;

    private RelativeLayout backgroundLayout = null;
    private Point[] keySizes;
    private View[] keyViews;

    private Animation[] keyAnimations;
    /**
     * Per-key highlight alpha, set to 0xFF on a press and lowered by onDraw until the flash is
     * gone.
     */
    private int[] keyAlphas;
    /**
     * TouchHandler replaces this whole array rather than editing it.
     */
    private boolean[] pressed;

    /**
     * loaded gates drawing and relayout, sizeUpdated lets the load thread skip its own layoutKeys,
     * destroyed tells the load thread to stop.
     */
    private boolean loaded = false, sizeUpdated = false,destroyed=false;
    private int[] soundIds;
    private SoundPool soundPool = null;
    /**
     * Number of notes the current pool was filled for; when it equals keyCount the load thread
     * keeps the pool.
     */
    private int loadedNoteCount = 0;
    private TouchHandler touchHandler;

    private LoadThread loadThread = null;
    private Bitmap background;

    public Piano(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.xdpi = context.getResources().getDisplayMetrics().xdpi;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getRealSize(size);

        screenLong = Math.max(size.x, size.y);
        screenShort = Math.min(size.x, size.y);

        layoutWidth = screenLong;
        layoutHeight = screenShort;


        // Counted against the long side of the real display, whatever the orientation. Example:
        // 1280 px at 160 dpi gives 20, clamped to 16 keys of 80 px.
        keyCount = maxKeyCount = Math.round(layoutWidth / (xdpi * sizeRatio));

        if (keyCount < 8) keyCount = 8;
        else if (keyCount > 16) keyCount = 16;
        keyWidth = screenLong / keyCount;

        keyboardRect = new Rect();
        keyboardRect.right=keyWidth;
        keyboardRect.bottom=screenShort/2;
        keyHeight = keyboardRect.bottom;

        // Per-key arrays are sized once here; layoutKeys caps its keyCount with maxKeyCount, so it
        // never exceeds this length.
        keyBackgrounds = new Bitmap[keyCount];
        pressed = new boolean[keyCount];
        keyImages = new Bitmap[keyCount];

        keyViews = new View[keyCount];
        keyAnimations = new Animation[keyCount];

        keyRects = new Rect[keyCount];
        soundIds = new int[keyCount];

        keyPaints = new Paint[keyCount];
        keyAlphas = new int[keyCount];
        keySizes = new Point[keyCount];

        final int defaultAnimationHeight = keyWidth / 2;

        for (int i = 0; i < keyCount; i++) {
            keyRects[i] = new Rect();
            keyPaints[i] = new Paint();
            keyPaints[i].setColor(0xFFFFFFFF);
            keyPaints[i].setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

            keyViews[i] = new View(getContext());
            // Lifts the key view by half a key width; the load thread later sets 500 ms and a
            // one-cycle interpolator, so the view swings up and down once.
            keyAnimations[i] = new TranslateAnimation(0, 0, 0, -defaultAnimationHeight);

            keyAlphas[i] = 0;
            keySizes[i] = new Point();

        }

        touchHandler = new TouchHandler();
        // Bound to the thread that builds the view; handleMessage starts the animation and flash
        // for key msg.arg1, and swallows errors such as a bad index.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    keyViews[msg.arg1].startAnimation(keyAnimations[msg.arg1]);

                    keyAlphas[msg.arg1] = 0xFF;
                    keyPaints[msg.arg1].setAlpha(0xFF);

                    postInvalidate();

                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Each group has its own try, so a failure in one does not skip the others.
     */
    private void releaseBitmaps(){
        try{
            if(Objects.nonNull(background))
                background.recycle();
        }catch (Exception no){}

        try{
            if(keyBackgrounds !=null)
                for(Bitmap bx: keyBackgrounds){
                    if(Objects.nonNull(bx))
                        bx.recycle();
                }

        }catch (Exception no){}


        try{
            if(keyImages !=null)
                for(Bitmap bx: keyImages){
                    if(Objects.nonNull(bx))
                        bx.recycle();
                }

        }catch (Exception no){}
    }
    /**
     * Plays the note, starts a full-strength highlight that onDraw fades, and notifies the vibe
     * listener.
     */
    private void pressKey(final int index) {
        playSound(index);

        keyAlphas[index] = 0xFF;
        keyPaints[index].setAlpha(0xFF);
        postInvalidate();

        if (vibeListener != null) {
            vibeListener.onVibe();
        }
    }

    /**
     * Renders the backdrop into a bitmap of the long screen side by the layout height and sets it
     * on backgroundLayout, which attach must have set.
     */
    private void drawBackground(){
        Log.d("Piano", "setBg");
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        background = Bitmap.createBitmap(screenLong, layoutHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(background);

        Bitmap bitmap=AssetBitmaps.loadBitmap("bg");

        // The smaller ratio makes the image cover the display rect, cropping the rest: centred
        // horizontally, kept from the top. Example: 2000×1000 on 1000×400 gives ratios 2 and 2.5,
        // so the source is 2000×800 from the top and the lower 200 rows are dropped.
        float ratioX = (float) bitmap.getWidth() / screenLong;
        float ratioY = (float) bitmap.getHeight() / layoutHeight;
        float ratio = Math.min(ratioX, ratioY);

        Rect displayRect = new Rect(0, 0, screenLong, layoutHeight);
        int src_w = (int) (screenLong * ratio);
        int src_h = (int) (layoutHeight * ratio);
        int left = (bitmap.getWidth() - src_w) / 2;
        int top = 0;
        int right = left + src_w;
        int bottom = top + src_h;
        Rect bitmapRect = new Rect(left, top, right, bottom);
        Log.d("Piano",displayRect.toString()+" "+bitmapRect.toString());
        // Fill first so any transparent part of the image shows a flat color.
        canvas.drawColor(0xFFC6EFFF);
        canvas.drawBitmap(bitmap, bitmapRect, displayRect, paint);

        bitmap.recycle();
        backgroundLayout.setBackgroundDrawable(new BitmapDrawable(background));
    }

    private void drawCopyrightOverlay(Bitmap backDrop,Bitmap copyright,Paint paint){
        Canvas canvas = new Canvas(backDrop);

        // Centred horizontally with a gap of half its height below; the horizontal offset is
        // divided as integers, so an odd difference loses half a pixel.
        float copyX=(backDrop.getWidth()-copyright.getWidth())/2;
        float copyY=backDrop.getHeight()-copyright.getHeight()-copyright.getHeight()*0.5f;
        canvas.drawBitmap(copyright, copyX,copyY,
                paint);
    }

    /**
     * Runs on the UI thread: redraws the backdrop, recounts keys for the current width, sets each
     * key's rect and re-adds the key views.
     */
    private void layoutKeys() {
        Log.d("Piano", "sizeUpdate");

        drawBackground();

        sizeUpdated = true;
        keyCount = Math.round(layoutWidth / (xdpi * sizeRatio));

        if (keyCount < 8) keyCount = 8;
        else if (keyCount > 16) keyCount = 16;

        if (keyCount > maxKeyCount) keyCount = maxKeyCount;

        // Example: width 1000 and 12 keys give keyWidth 83 and remain 4, so keys 0 to 3 are 84 px
        // wide and the last ends at 1000.
        keyWidth = layoutWidth / keyCount;

        // leftover pixels are spread one by one over the first keys
        int remain = layoutWidth - (keyCount * keyWidth);

        // Key images were scaled for the constructor key width; this factor fits their size to the
        // current width, 1.0 when it is unchanged.
        float ratioWidth = (float) keyWidth / keyboardRect.width();

        // A view that still has a parent cannot be added again, so all are removed first.
        if (backgroundLayout != null) backgroundLayout.removeAllViews();
        for (int i = 0; i < keyCount; i++) {

            int rwidth = 0;
            if (i < remain) rwidth = 1;


            // Key 0 keeps its left edge at 0; each later key starts where the previous one ended.
            // Every rect runs from 0 to the full layout height.
            if (i != 0) {
                keyRects[i].left = keyRects[i - 1].right;
            }

            keyRects[i].right = keyRects[i].left + keyWidth + rwidth;
            keyRects[i].bottom = layoutHeight;


            int width = (int) (keySizes[i].x * ratioWidth);
            int height = (int) (keySizes[i].y * ratioWidth);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            // Centres the key view within its rect; ALIGN_PARENT_BOTTOM puts it on the bottom
            // edge.
            lp.leftMargin = (int) (keyRects[i].left + (keyRects[i].width() - keySizes[i].x * ratioWidth) / 2f);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            backgroundLayout.addView(keyViews[i], lp);

            keyPaints[i].setShader(new LinearGradient(0, 0, 0, layoutHeight, gradientColors, null, Shader.TileMode.CLAMP));

        }

        postInvalidate();
    }

    /**
     * Touches are ignored until this sets the listener. Key i animates and flashes after 60·i ms,
     * so with 16 keys the last starts at 900 ms.
     */
    public void startIntro() {
        setOnTouchListener(touchHandler);
        for (int i = 0; i < keyCount; i++) {
            final int index = i;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    keyViews[index].startAnimation(keyAnimations[index]);

                    keyAlphas[index] = 0xFF;
                    keyPaints[index].setAlpha(0xFF);
                    postInvalidate();
                }
            }, 60 * i);
        }
    }

    /**
     * Needs the activity's layout, since it looks up backgroundLayout; it registers the activity
     * for all three callbacks and starts loading at minimum priority.
     */
    public void attach(MainActivity act) {
        backgroundLayout = act.findViewById(ViewIds.backgroundLayout);

        setVibeCallback(act);
        setLoadingCallback(act);
        setCompleteCallback(act);
        loadThread = new LoadThread();
        loadThread.setPriority(Thread.MIN_PRIORITY);
        loadThread.start();

    }

    /**
     * Holds the monitor the load thread takes while drawing into bitmaps, so recycling never
     * overlaps those draws.
     */
    public synchronized void release() {
        loaded = false;
        // LoadThread checks destroyed: it stops drawing keys, returns before building sounds or
        // layout, and releases again a sound pool it made after this. Setting loaded
        // to false stops onDraw from using the recycled bitmaps.
        destroyed=true;
        clearTouchListener();
        Log.d("Piano", "onDestroy");
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        releaseBitmaps();
    }

    public void playSound(int index) {
        try {
            // Full left and right volume, priority 0, no loop, normal rate. With no pool yet or
            // after release the call throws and is swallowed, so the key stays silent and its view
            // does not move.
            soundPool.play(soundIds[index], 1, 1, 0, 0, 1);
            keyViews[index].startAnimation(keyAnimations[index]);
        } catch (Exception ignored) {
        }
    }

    public void clearTouchListener() {
        setOnTouchListener(null);
    }

    @Override
    public void onNoteStart(int index) {
        // Indexes at or above the current keyCount are dropped; the message hands the index to
        // uiHandler's thread.
        if (index < keyCount) {
            Message msg = new Message();
            msg.arg1 = index;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each tile is stretched from keyboardRect to its key rect. A held key keeps a full
        // highlight; a released one loses 12 alpha per frame and redraws until gone, 22 frames
        // from 255.
        if (canvas != null) {
            if (loaded) {
                boolean animating = false;
                for (int i = 0; i < keyCount; i++) {
                    canvas.drawBitmap(keyBackgrounds[i], keyboardRect, keyRects[i], null);
                    if (pressed[i]) {
                        canvas.drawRect(keyRects[i], keyPaints[i]);
                    } else {
                        if (keyAlphas[i] > 0) {
                            canvas.drawRect(keyRects[i], keyPaints[i]);
                            animating = true;
                            keyAlphas[i] -= 12;
                            keyPaints[i].setAlpha(keyAlphas[i]);
                        }
                    }
                }

                if (animating) {

                    postInvalidate();
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("Piano", "onSizeChanged " + w + ", " + h + ", " + oldw + ", " + oldh);
        // The size is stored so the load thread's layoutKeys uses it; keys are relaid at once only
        // after loading.
        if (w == 0 || h == 0) return;
        if (w != layoutWidth || h != layoutHeight) {
            layoutWidth = w;
            layoutHeight = h;
        }

        if (loaded) {
            layoutKeys();
        }
    }

    public void setCompleteCallback(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setLoadingCallback(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setVibeCallback(VibeListener vibeCallback) {
        this.vibeListener = vibeCallback;
    }

    interface CompleteListener {
        void onComplete();
    }

    interface LoadingListener {
        void onStatus(String status);
    }

    interface VibeListener {
        void onVibe();
    }

    /**
     * x divided by keyWidth picks the key, e.g. x 250 with keyWidth 80 is key 3; pressed is kept
     * in step with the pointers.
     */
    class TouchHandler implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            final int pointerIndex = motionEvent.getActionIndex();
            try {
                switch (motionEvent.getActionMasked()) {
                    // Gesture ended or cancelled: every key is released.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        pressed = new boolean[pressed.length];
                        postInvalidate();
                        break;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Only the pointer that went down is checked; a key already held is not
                        // replayed.
                        int key = (int) (motionEvent.getX(pointerIndex) / keyWidth);
                        if (key < keyCount && key > -1) {
                            if (!pressed[key]) {
                                pressKey(key);
                                pressed[key] = true;

                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Rebuilds held keys from the other pointers, skipping the one being
                        // lifted; nothing is played.
                        boolean[] stillPressed = new boolean[pressed.length];

                        for (int i = 0; i < motionEvent.getPointerCount(); i++) {
                            if (pointerIndex != i) {
                                key = (int) (motionEvent.getX(i) / keyWidth);
                                if (key < keyCount && key > -1) {
                                    stillPressed[key] = true;
                                }
                            }
                        }

                        pressed = stillPressed;
                        postInvalidate();

                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Every pointer's key is marked held and newly entered keys are played, so
                        // dragging across keys plays each once as it is reached.
                        boolean[] moveResult = new boolean[pressed.length];

                        for (int i = 0; i < motionEvent.getPointerCount(); i++) {
                            key = (int) (motionEvent.getX(i) / keyWidth);
                            if (key < keyCount && key > -1) {
                                moveResult[key] = true;
                                if (!pressed[key]) {
                                    pressKey(key);
                                }
                            }
                        }
                        pressed = moveResult;
                        break;
                }
            } catch (Exception e) {
                RewardAdManager.logError(e);
            }
            postInvalidate();
            // Consuming every event keeps later move and up events coming here.
            return true;
        }
    }

    class LoadThread extends Thread {
        @Override
        public void run() {
            Log.d("Piano", "start LoadThread");

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);



            final float scale = keyWidth / 120.0f;

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            if (loadingListener != null) {
                try {
                    // The one-second pause happens only when a loading listener is set.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loadingListener.onStatus("create background...");
            }

            TileBackground tileBackground = new TileBackground(keyWidth, keyHeight);
            for (int img = 0; img < keyCount; img++) {
                if (loadingListener != null) {
                    loadingListener.onStatus("create keyboard " + (img + 1) + "/" + keyCount);
                }

                keyBackgrounds[img] = tileBackground.render(keyWidth, keyHeight,img);
                Bitmap bitmap = AssetBitmaps.loadBitmap("c" + img);
                keySizes[img].x = (int) (bitmap.getWidth() * scale);
                keySizes[img].y = (int) (bitmap.getHeight() * scale);

                keyImages[img] = Bitmap.createBitmap(keySizes[img].x, keySizes[img].y, Bitmap.Config.ARGB_4444);

                // release may run meanwhile and recycle keyImages, so draw only while it has not.
                synchronized (Piano.this) {
                    if (destroyed) break;
                    Canvas canvas = new Canvas(keyImages[img]);
                    canvas.drawBitmap(bitmap, matrix, paint);
                }

                bitmap.recycle();

                pressed[img] = false;
                keyViews[img].setBackgroundDrawable(new BitmapDrawable(keyImages[img]));
                keyAnimations[img].setDuration(500);
                keyAnimations[img].setInterpolator(new CycleInterpolator(1f));
            }

            tileBackground.recycle();

            Bitmap copyRight=AssetBitmaps.loadScaledBitmap("copyright",(int)(120.0f*scale),(int)(20.0f*scale));
            synchronized (Piano.this) {
                // Drawn into the last key's tile unless release has already run.
                if (!destroyed) drawCopyrightOverlay(keyBackgrounds[keyCount-1],copyRight, paint);
            }
            copyRight.recycle();


            if(destroyed){
                loadThread=null;
                return;
            }

            if (loadingListener != null) {
                loadingListener.onStatus("create keyboard sound...");
            }
            // Rebuilt only when not filled for this keyCount; on the first run loadedNoteCount is
            // 0. Up to 10 streams play at once; key 0 loads pcm/pc5.wav.
            if (loadedNoteCount != keyCount) {
                if (soundPool != null) {
                    soundPool.release();
                }

                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
                try {
                    for (int img = 0; img < keyCount; img++) {
                        soundIds[img] = soundPool.load(getContext().getAssets().openFd("pcm/p" + noteNames[img] + ".wav"), 1);
                    }
                } catch (Exception e) {
                    RewardAdManager.logError(e);
                }

                loadedNoteCount = soundIds.length;
            }
            if (loadingListener != null) {
                loadingListener.onStatus("init wait...");
            }
            if(destroyed){
                // release may have run before the sound pool above was made.
                release();
                loadThread=null;
                return;
            }
            // Layout must run on the UI thread; it is skipped if onSizeChanged already did it.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!sizeUpdated) layoutKeys();
                }
            });

            loadThread=null;
            // loaded is set after the layout is queued, so an onSizeChanged in between relays out
            // directly and the queued call then sees sizeUpdated.
            loaded = true;

            // Called on this thread with no null check, so attach must set the listener before
            // starting the thread.
            completeListener.onComplete();
        }
    }
}
