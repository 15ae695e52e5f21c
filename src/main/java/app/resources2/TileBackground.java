package app.resources2;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import app.kiosk.AssetBitmaps;
import app.kiosk.ColorUtils;

/**
 * Generates tile background bitmaps in 16 color variations with gradient backgrounds,
 * edge caps and a decorative segment.
 */
public class TileBackground {

    // Color palette for tile backgrounds
    private final int[] palette = {
            Color.parseColor("#a80303"),
            Color.parseColor("#f27800"),
            Color.parseColor("#aeac00"),
            Color.parseColor("#00940e"),
            Color.parseColor("#0065ef"),
            Color.parseColor("#640098"),
            Color.parseColor("#8c018e"),
            Color.parseColor("#90083c"),
            Color.parseColor("#c17200"),
            Color.parseColor("#79b800"),
            Color.parseColor("#009196"),
            Color.parseColor("#0081db"),
            Color.parseColor("#ae5cd0"),
            Color.parseColor("#d82e9d"),
            Color.parseColor("#ff5735"),
            Color.parseColor("#f48859")};
    /**
     * Four stops, one per entry of widthColors in render; LinearGradient rejects a positions array
     * whose length differs from the colors.
     */
    private final float[] palettePositions = new float[]{0.0f,0.05f,0.95f,1.0f};
    private final float[] palettePositionsAlt = new float[]{0.0f,0.25f,0.55f,0.99f, 1.0f};
    private int offsetY=0;

    // Gloss highlight at top of tile
    private final int[] glossColors = {0xa9ffffff, 0x3fffffff};

    // Vertical shine gradient for the overlay
    private final int[] shineColors = {
            0x33808080,  // Translucent gray
            0xafffffff, // Semi-transparent white
            0xefffffff, // Almost opaque white
            0xffFFFFFF, // Pure white
            0xefffffff, // Almost opaque white
            0xafffffff, // Semi-transparent white
            0x88000000  // Semi-transparent black
    };
    /**
     * Seven stops to match the seven shineColors; the pure white peak sits at half height.
     */
    private final float[] shinePositions = {0.1f, 0.35f, 0.45f, 0.5f, 0.55f, 0.65f, 1.0f};

    // Edge lighting
    private final int[] edgeColors = new int[]{0xFFFFFFFF,0x88FFFFFF,0xFFFFFFFF};
    private final int[] glowColors = new int[]{0xFFFFFFFF,0xafffffff,0x5FAFAFAF,0x00797979};

    private Bitmap tileBitmap;
    // Dimensions
    private float tileHeight;

    // Pre-rendered graphics
    private Bitmap leftCap;
    private Bitmap rightCap;
    private Bitmap rightCapOverlay;
    private Bitmap[] segments;
    private Paint fillPaint;
    private Paint overlayPaint;
    private Paint bitmapPaint;
    private Paint xorPaint;
    private Paint lightenPaint;

    /**
     * Creates a new TileBackground generator for the specified screen dimensions.
     * Pre-loads all required bitmap resources during construction.
     */
    public TileBackground(int screenWidth, int screenHeight) {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        // The gloss band is 1% of screen height, e.g. 8 px on an 800 px screen; fillPaint's
        // gradient spans exactly this band.
        float bgHeight = 0.01f*screenHeight;
        this.tileHeight = bgHeight;

        fillPaint.setShader(new LinearGradient(0,0, 0,bgHeight, glossColors,null,Shader.TileMode.CLAMP));
        // Holds the shine and glow layer and stays alive as the source of overlayPaint's shader,
        // so it may only be recycled once rendering is over.
        this.tileBitmap = Bitmap.createBitmap(screenWidth,screenHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tileBitmap);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Create reusable paint objects

        overlayPaint = new Paint();
        overlayPaint.setStyle(Paint.Style.FILL);

        // Create shine shader
        LinearGradient shine = new LinearGradient(
                0, 0, 0, screenHeight,
                shineColors, shinePositions,
                Shader.TileMode.CLAMP);

        // Apply shine
        overlayPaint.setShader(shine);
        canvas.drawPaint(overlayPaint);

        // Add some glow effect
        RadialGradient glow = new RadialGradient(
                screenWidth * 0.5f,screenWidth*0.17f,  //center position
                screenWidth*0.65f,    //radius
                glowColors,null,       //colors and positions, null means evenly distributed
                Shader.TileMode.CLAMP);
        overlayPaint.setShader(glow);
        canvas.drawPaint(overlayPaint);

        //apply shine to overlay paint using the background bitmap as shader
        overlayPaint.setShader(new BitmapShader(tileBitmap,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP));
        // OVERLAY blends the shine layer over each tile's color gradient when render paints with
        // this paint.
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));

        // Create edge lighting
        lightenPaint = new Paint();
        lightenPaint.setStyle(Paint.Style.FILL);
        LinearGradient linearGlow = new LinearGradient(
                0, 0, 0, screenHeight,
                edgeColors, null,
                Shader.TileMode.CLAMP);

        lightenPaint.setShader(linearGlow);
        lightenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

        // Load pre-rendered graphics
        float scaleFactor = screenWidth /160f;
        // Assets are sized for a 160 px wide screen; e.g. a 480 px screen gives scaleFactor 3 and
        // 45 px caps.
        int logoSize = Math.round(15*scaleFactor); //scale icon assets to 15x15 in 160px width.
        leftCap = AssetBitmaps.loadScaledBitmap("klc",logoSize,logoSize);
        rightCap = AssetBitmaps.loadScaledBitmap("krc",logoSize,logoSize);
        rightCapOverlay = AssetBitmaps.loadScaledBitmap("krco",logoSize,logoSize);
        // render picks tileColor % 7 and recycle loops over 7, so all three must change together.
        int numSegments = 7;
        segments = new Bitmap[numSegments];

        //Initialize bitmap settings
        Matrix matrix = new Matrix();
        matrix.setScale(scaleFactor, scaleFactor);
        bitmapPaint = new Paint();      //Object used by Canvas to set look of drawn BitMap
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);   //bilinear filtering
        bitmapPaint.setDither(true);        //smooth color transitions
        for (int i = 0; i < numSegments; i++) {
            Bitmap segmentBmp = AssetBitmaps.loadBitmap("l"+i);
            // Sized to the scaled source, e.g. a 20 x 10 asset becomes 60 x 30 at scale 3;
            // ARGB_4444 keeps an alpha channel.
            this.segments[i] = Bitmap.createBitmap(Math.round(segmentBmp.getWidth() * scaleFactor), Math.round(segmentBmp.getHeight() * scaleFactor),
                    Bitmap.Config.ARGB_4444);
            new Canvas(segments[i]).drawBitmap(segmentBmp,matrix,bitmapPaint);
            segmentBmp.recycle();
        }

        // The segment top sits 5% down the screen, e.g. 40 px at 800 px height.
        offsetY = (int) (screenHeight * 0.05f);

        xorPaint = new Paint();              //Object used by Canvas to set look of drawn BitMap
        xorPaint.setAntiAlias(true);
        xorPaint.setFilterBitmap(true);   //bilinear filtering
        xorPaint.setDither(true);        //smooth color transitions
        xorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

    }

    /**
     * Renders a tile background with the specified color scheme.
     * Applies the gradient background, shine overlay, edge caps and segment graphic.
     */
    public Bitmap render(final int width, final int height, int tileColor) {
        // Create a new bitmap for the rendered tile
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(result);

        // tileColor must be 0 to 15; other values throw ArrayIndexOutOfBoundsException.
        int primaryColor = palette[tileColor];
        int secondaryColor = ColorUtils.shade(primaryColor,0.1f);

        //set gradient with semitransparent left edge
        int[] widthColors = new int[4];
        // The fill fades in from alpha 100 of 255 over the first 5% of the width.
        widthColors[0] = ColorUtils.withAlpha(primaryColor,100);
        widthColors[1] = primaryColor;
        widthColors[2] = primaryColor;
        widthColors[3] = secondaryColor;
        LinearGradient gradient = new LinearGradient(
                0, 0, width, 0,
                widthColors, palettePositions,
                Shader.TileMode.CLAMP);

        bitmapPaint.setShader(gradient);
        c.drawPaint(bitmapPaint);
        // Drawn after the color fill so the shine layer blends over it in OVERLAY mode.
        c.drawPaint(overlayPaint);

        //draw left and right edges
        int capX = width - rightCap.getWidth();
        c.drawRect(leftCap.getWidth(),0,capX,tileHeight,fillPaint);
        c.drawBitmap(leftCap, 0,0,bitmapPaint);
        c.drawBitmap(rightCap, capX,0,bitmapPaint);

        // Cleared so the shared paint carries no gradient into the segment draw; the next render
        // sets it again.
        bitmapPaint.setShader(null);

        // The palette has 16 entries but there are only 7 segments, so e.g. colors 0, 7 and 14
        // share segment 0.
        int segNumber = tileColor % 7;
        Bitmap segment = segments[segNumber];
        c.drawBitmap(segment, (width-segment.getWidth())/2, offsetY,bitmapPaint);

        return result;
    }

    /**
     * Releases all bitmap resources to free memory.
     * Call this method when the TileBackground instance is no longer needed.
     */
    public void recycle() {
        // Each release has its own try, so one failure, such as a null field, does not skip the
        // rest; render must not be called afterwards.
        for (int i = 0; i < 7; i++) {
            try {
                this.segments[i].recycle();
            }catch (Exception ignored){
            }
        }
        try {
            this.leftCap.recycle();
        } catch (Exception ignored){
        }
        try {
            this.rightCap.recycle();
        } catch (Exception ignored){}
        try {
            this.rightCapOverlay.recycle();
        } catch (Exception ignored){}
        try {
            this.tileBitmap.recycle();
        }
        catch (Exception ignored){}
    }
}
