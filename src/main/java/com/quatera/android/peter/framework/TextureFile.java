/*
 * Decodes an image from assets under "image/" or from a file path, pads it to power-of-two size
 * and uploads it as an OpenGL texture through manager.gl, so calls must run where that GL context
 * is current. texNo holds the texture name, or -1 when none exists. freeMemory deletes the
 * texture. restore gives a StaticTextObject a fresh blank texture and flags it for repainting.
 */
package com.quatera.android.peter.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.opengl.GLUtils;
import android.util.Log;

import com.quatera.android.peter.framework.drawobject.StaticTextObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TextureFile {

	public String fileName;
	/**
	 * -1 means no GL texture; freeMemory and TextureFileHolder.clearTexture reset it to this
	 * value.
	 */
	public Integer texNo = -1;
	/**
	 * tex_w and tex_h hold the decoded size before padding; image_w and image_h hold the padded
	 * size that was uploaded.
	 */
	public int tex_w;
	public int tex_h;
	public int image_w;
	public int image_h;

	boolean isDirectSize = false;
	private TextureManager manager;
	/**
	 * true reads "image/" + fileName from assets; false treats fileName as a file system path.
	 */
	private boolean isAset = true;
	private boolean isUseAlpha;
	/**
	 * 1 decodes as ARGB_4444, 2 as RGB_565, any other value as ARGB_8888.
	 */
	int pixelformat;
	long debugLoadTime;

	public TextureFile(TextureManager manager, String fileName) {
		super();
		this.manager = manager;
		this.fileName = fileName;
	}

	/**
	 * isAset keeps its default true here.
	 */
	public TextureFile(TextureManager manager, String fileName, int pixelformat) {
		super();
		this.manager = manager;
		this.fileName = fileName;
		this.pixelformat = pixelformat;
		this.isUseAlpha = false;
	}

	public TextureFile(TextureManager manager, String fileName, int pixelformat, boolean isUseAlpha, boolean isAset) {
		super();
		this.manager = manager;
		this.fileName = fileName;
		this.pixelformat = pixelformat;
		this.isUseAlpha = isUseAlpha;
		this.isAset = isAset;
	}

	public void loadTexture(){
		loadTexture(false);
	}

	public void loadTexture(boolean isDirectSize) {
		this.isDirectSize = isDirectSize;
		int[] texNo = new int[1];
		try {
			long start = System.currentTimeMillis();

			InputStream baseStream;
			if (isAset == true) {
				//assetsフォルダ内の画像ファイルを読み込む場合
				baseStream = manager.mainView.getResources().getAssets().open("image/" + fileName);
			} else {
				//assetsフォルダ内以外の画像ファイルを読み込む場合
				baseStream = new FileInputStream(new File(fileName));
			}
			InputStream is = new BufferedInputStream(baseStream, 1024 * 256);
			BitmapFactory.Options option = new BitmapFactory.Options();
			// inScaled false keeps the file's pixel size with no density scaling.
			option.inScaled = false;
			switch(pixelformat){
			case 1:
				option.inPreferredConfig = Bitmap.Config.ARGB_4444;
				break;
			case 2:
				option.inPreferredConfig = Bitmap.Config.RGB_565;
				break;
			default:
				option.inPreferredConfig = Bitmap.Config.ARGB_8888;
				break;
			}
			option.inSampleSize = 1;
			Bitmap bmp;
			try {
				bmp = BitmapFactory.decodeStream(is, null, option);
			} finally {
				// The stream is closed even if decoding throws; a null bitmap from an undecodable
				// stream ends up in the catch below.
				is.close();
			}


			tex_w = bmp.getWidth();
			tex_h = bmp.getHeight();
			int make_w = getTexSize(bmp.getWidth());
			int make_h = getTexSize(bmp.getHeight());

			// Example: a 300x100 image is drawn at the top-left of a transparent 512x128 bitmap;
			// this padded copy is always ARGB_4444, whatever pixelformat asked for.
			if(make_w != bmp.getWidth() || make_h != bmp.getHeight()) {
				Bitmap newBmp = Bitmap.createBitmap(make_w, make_h, Bitmap.Config.ARGB_4444);
				Canvas c = new Canvas(newBmp);
				c.drawBitmap(bmp, 0, 0, null);
				Platform.debugLog(fileName + ":" + bmp.getWidth() +","+bmp.getHeight()+"=>" + make_w+","+make_h);
				bmp.recycle();
				bmp = newBmp;
			}

			GL10 gl = manager.gl;
			gl.glGenTextures(1, texNo, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texNo[0]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

			final int w = bmp.getWidth();
			final int h = bmp.getHeight();
			image_w = w;
			image_h = h;
			if(isUseAlpha == false){
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			} else {
				 ShortBuffer sbuf = ByteBuffer.allocateDirect(w * h * 2)
			                .order(ByteOrder.nativeOrder())
			                .asShortBuffer();
				 int[] work = new int[w*h];
				 Platform.debugLog("size=" + w + "," + h);
				 bmp.getPixels(work, 0, w, 0, 0, w, h);
				 // Packs each ARGB pixel into 16 bits by keeping the top 4 bits of red, green,
				 // blue and alpha, in that order: 0xFF336699 becomes 0x369F. The alpha mask
				 // discards the sign bits from the arithmetic shift.
				 for(int i=0;i<w*h;i++){
					 int argb = work[i];
					 short color = (short) (
							 (argb >> 8) & 0x0000F000 | // Red(4bit)
							 (argb >> 4) & 0x00000F00 | // Green(4bit)
							 (argb) & 0x000000F0 | // Blue(4bit)
							 (argb >> (32-4)) & 0x0000000F // Alpha(4bit)
						);
					 sbuf.put(color);
				 }
				// Rewinds so the upload reads from the first pixel.
				sbuf.rewind();
				gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, 6408, w, h, 0, 6408, 32819, sbuf);
			}

			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			bmp.recycle();
			// texNo is set only after a successful upload, so it stays -1 if anything above
			// throws.
			this.texNo = texNo[0];
			long time = System.currentTimeMillis() - start;
			debugLoadTime += time;
			Platform.debugLog("read texture " + fileName +" /time=" + time + "ms");
		} catch (Exception e) {
			Log.e("*", "load error：" + fileName, e);
			// Any load failure logs the file name and ends the whole process.
			System.exit(-1);
		}
	}

	public void freeMemory() {
		// The guard makes repeated calls harmless, since texNo becomes -1 after the first delete.
		if(texNo >= 0) {
			Platform.debugLog("delete Texture " + fileName);
			manager.gl.glDeleteTextures(1, new int[]{texNo}, 0);
			texNo = -1;
		}
	}

	private int getTexSize(int size){
		// テクスチャーサイズは2のべき乗である必要があるから
		for(int i=1;i<=2048; i *= 2) if(size <= i) return i;
		return 2048;
	}

	public void restore(StaticTextObject sto) {
		// テキストリストアー処理
		GL10 gl = manager.gl;
		int[] texNo = new int[1];
		// A transparent bitmap the size of the text texture is uploaded; setting isRepaint asks
		// for the text to be drawn again.
		Bitmap bmp = Bitmap.createBitmap(sto.tex.w, sto.tex.h, Bitmap.Config.ARGB_4444);
		Canvas textCanvas = new Canvas(bmp);
		textCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		gl.glGenTextures(1, texNo, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texNo[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		// The new name goes into the text object's own TextureFile, not into this one.
		sto.tex.texFile.texNo = texNo[0];
		sto.isRepaint = true;

		bmp.recycle();
		Platform.debugLog("restore text texture：" + texNo[0]);
	}
}
