package app.kiosk;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Utility class for loading and processing bitmap assets from the application's assets folder.
 * Asset files carry a 12-byte header before the image data.
 */
public abstract class AssetBitmaps {
	private static Context appContext;
	private static AssetManager assets;
    private static BitmapFactory.Options opts;

    /**
     * Opens an asset file and strips the 12-byte header that precedes the image data.
     */
    private static ByteArrayInputStream openAsset(String file) {
		try {
			InputStream in = assets.open(file);

			final int HEADER_SIZE = 12;

			// available() is taken as the file length; a file shorter than 12 bytes gives a
			// negative size, which is caught and yields null.
			byte[] data = new byte[in.available()-HEADER_SIZE];
			// The stream reads from data itself, so the bytes read into data below are what it
			// returns.
			ByteArrayInputStream dataStream = new ByteArrayInputStream(data);

			byte[] meta = new byte[HEADER_SIZE];						//Read and discard the header
			in.read(meta);

			in.read(data);
			in.close();
			return dataStream;
		} catch (Exception e) {
			RewardAdManager.logError(e);
		}
		return null;
	}

    /**
     * Loads a bitmap from assets and scales it to the specified width and height.
     * Recycles the original bitmap after scaling to conserve memory.
     */
    public static Bitmap loadScaledBitmap(String file, int w, int h) {
        Bitmap original = loadBitmap(file);
        // Returns the original when sizes already match, so the caller owns the returned bitmap
        // either way.
        if (original.getWidth() == w && original.getHeight() == h) return original;
        Bitmap scaled = Bitmap.createScaledBitmap(original, w, h, true);
        original.recycle();
        return scaled;
    }
    
    /**
     * Must run before any load; until then assets is null and every load returns the placeholder.
     */
    public static void init(Context context) {
    	appContext = context;
        opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
    	assets = appContext.getAssets();
    }
    
    public static Bitmap loadBitmap(String file) {
		try {
			ByteArrayInputStream asset = openAsset(file);
	        Bitmap bitmap = BitmapFactory.decodeStream(asset,null,opts);
	        asset.close();
	        return bitmap;	        
		} catch (Exception e) {
			RewardAdManager.logError(e);
		}
		// 15 x 15 placeholder for any failure, including a null stream from openAsset.
		return Bitmap.createBitmap(15, 15, Bitmap.Config.RGB_565);
	}	

}
