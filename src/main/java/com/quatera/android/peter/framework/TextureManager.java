/*
 * Keeps a name-to-Texture registry in which each Texture is a rectangle of a TextureFile managed
 * by textureFiles. init must run first: it stores the GL handle that the texture-creating methods
 * use, makes empty GL textures for text, and allocates six reusable text bitmaps from 64 to 2048
 * pixels wide. load registers one Texture per frame listed in a sprite-sheet plist, while the
 * loadDirect variants and setupFileTexture register a whole image under one name and
 * loadDirectArea cuts an image into a grid. Later callers look regions up through findTexture.
 */
package com.quatera.android.peter.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.opengl.GLUtils;
import android.util.Log;

import com.quatera.android.peter.MainView;
import com.quatera.android.peter.framework.plist.PlistDictionary;
import com.quatera.android.peter.framework.plist.PlistObject;
import com.quatera.android.peter.framework.plist.PlistReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager
{

	/**
	 * Every registration path puts into this map, so a repeated name silently replaces the earlier
	 * Texture.
	 */
	private HashMap<String, Texture> textures = new HashMap<String, Texture>();

	public TextureFileHolder textureFiles = new TextureFileHolder(this);

	GL10 gl;
	MainView mainView;

	public long debugLoadTime = 0;
	public long debugplistTime = 0;

	public void init(MainView mainView, GL10 gl)
	{
		this.mainView = mainView;
		this.gl = gl;

		createTextTexture(1024, 1024, "_static_text_");
		createTextTexture(2048, 64, "text2048");
		createTextTexture(1024, 64, "text1024");
		createTextTexture(512, 64, "text512");
		createTextTexture(256, 64, "text256");
		createTextTexture(128, 64, "text128");
		createTextTexture(64, 64, "text64");

		textBitmap2048 = Bitmap.createBitmap(2048, 64, Bitmap.Config.ARGB_4444);
		textBitmap1024 = Bitmap.createBitmap(1024, 64, Bitmap.Config.ARGB_4444);
		textBitmap512 = Bitmap.createBitmap(512, 64, Bitmap.Config.ARGB_4444);
		textBitmap256 = Bitmap.createBitmap(256, 64, Bitmap.Config.ARGB_4444);
		textBitmap128 = Bitmap.createBitmap(128, 64, Bitmap.Config.ARGB_4444);
		textBitmap64 = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_4444);
	}


	/**
	 * Returns null both for a null name and for a name never registered.
	 */
	public Texture findTexture(String texture)
	{
		return texture == null ? null : textures.get(texture);
	}


	public TextureFile load(String image, String plist, boolean isLargeTexture)
	{
		return load(image, plist, isLargeTexture, 0);
	}

	public TextureFile load(String image, String plist, boolean isLargeTexture, int pixelformat)
	{
		long start = System.currentTimeMillis();

		// 画像ファイルの読み込み
		String[] imageWk = image.split("\\.");
		String loadImageName = (isLargeTexture ? "l/" : "s/") + imageWk[0] +
						(isLargeTexture ? "@2x." : ".") +
						imageWk[1];
		// Unlike loadDirect, this path does not call loadTexture on the file here.
		TextureFile texFile = textureFiles.setupFile(loadImageName, pixelformat, false, true);
		long end1 = System.currentTimeMillis();

		// plistの読み込み
		try
		{
			String[] plistWk = plist.split("\\.");
			String loadPlistName = (isLargeTexture ? "l/" : "s/") + plistWk[0] +
							(isLargeTexture ? "@2x." : ".") +
							plistWk[1];
			// The plist is read from assets under "image/" with the same "l/" or "s/" prefix and
			// "@2x" rule as the image.
			InputStream is = mainView.getResources().getAssets().open("image/" + loadPlistName);
			PlistReader reader = new PlistReader(is, loadPlistName);
			// The root object must be a dictionary with a "frames" dictionary whose entries each
			// describe one frame.
			PlistDictionary root = reader.get(0).isDictionary().get("frames").isDictionary();
			int[] integers = new int[4];
			long end2 = System.currentTimeMillis();

			// plistから各フレームの情報を取得
			for (Map.Entry<String, PlistObject> e : root.entrySet())
			{
				PlistDictionary row = e.getValue().isDictionary();
				String key = makeKey(e.getKey(), "@2x");
				Texture tex = new Texture();
				tex.texFile = texFile;
				// The same four-slot array is reused for each rectangle string; textureRect gives
				// the frame's x, y, width and height inside the sheet.
				getIntegers(row.get("textureRect").asString(), integers);
				tex.x = integers[0];
				tex.y = integers[1];
				tex.w = integers[2];
				tex.h = integers[3];
				tex.isRotate = row.get("textureRotated").isBoolean().boolValue();
				getIntegers(row.get("spriteColorRect").asString(), integers);

				tex.draw_x = integers[0];
				tex.draw_y = integers[1];
				tex.draw_w = integers[2];
				tex.draw_h = integers[3];

				// spriteSourceSize holds only two numbers, so just the first two slots are read
				// and the others keep stale values.
				getIntegers(row.get("spriteSourceSize").asString(), integers);
				tex.sp_w = integers[0];
				tex.sp_h = integers[1];

				// 登録
				register(key, tex);
			}
			long end3 = System.currentTimeMillis();
			Platform.debugLog(String.format("row=%d/tex=%dms / plist=%dms /parse=%d%n",
							root.entrySet().size(), end1 - start, end2 - end1, end3 - end2));
		} catch (IOException e)
		{
			// A missing or unreadable plist ends the whole process after logging.
			Log.e("*", "load error-" + plist, e);
			System.exit(-1);
		}

		return texFile;
	}


	/**
	 * キー文字列から replace をすべて取り除く（circle@2x.png を circle.png とする）
	 */
	private String makeKey(String key, String replace)
	{
		// Copies the pieces between matches of replace, so "a@2xb@2x" yields "ab" and a key
		// without a match comes back unchanged.
		int p = 0;
		int l = replace.length();
		StringBuilder sb = new StringBuilder();
		int i;
		while ((i = key.indexOf(replace, p)) >= 0)
		{
			sb.append(key.substring(p, i));
			p = i + l;
		}
		if (p < key.length()) sb.append(key.substring(p));
		return sb.toString();
	}


	public Texture loadDirect(String image, String name)
	{
		return loadDirect(image, name, 0);
	}

	public Texture loadDirect(String image, String name, int pixelformat)
	{
		// The file is loaded immediately and the whole image becomes one region whose size comes
		// from the file's tex_w and tex_h.
		TextureFile texFile = textureFiles.setupFile(image, pixelformat, false, true);
		texFile.loadTexture( true );

		Texture tex = new Texture();
		tex.texFile = texFile;
		tex.x = 0;
		tex.y = 0;
		tex.w = texFile.tex_w;
		tex.h = texFile.tex_h;
		tex.isRotate = false;
		tex.draw_x = 0;
		tex.draw_y = 0;
		tex.sp_w = texFile.tex_w;
		tex.sp_h = texFile.tex_h;
		// 登録
		textures.put(name, tex);

		return tex;
	}

	public Texture loadDirectAlpha(String image, String name)
	{
		// Uses pixel format 1 with the third setupFile flag set to true, unlike loadDirect.
		TextureFile texFile = textureFiles.setupFile(image, 1, true, true);
		texFile.loadTexture( true );

		Texture tex = new Texture();
		tex.texFile = texFile;
		tex.x = 0;
		tex.y = 0;
		tex.w = texFile.tex_w;
		tex.h = texFile.tex_h;
		tex.isRotate = false;
		tex.draw_x = 0;
		tex.draw_y = 0;
		tex.sp_w = texFile.tex_w;
		tex.sp_h = texFile.tex_h;
		// 登録
		textures.put(name, tex);

		return tex;
	}


	public void loadDirectArea(String image, int single_w, int single_h, int x_count, int y_count, String... names)
	{
		loadDirectArea(0, image, single_w, single_h, x_count, y_count, names);
	}

	/**
	 * Names are consumed row by row, left to right, so with 32-pixel cells and x_count 2, names[2]
	 * is the cell at x 0, y 32; names needs at least x_count * y_count entries.
	 */
	public void loadDirectArea(int pixelformat, String image, int single_w, int single_h, int x_count, int y_count, String... names)
	{
		TextureFile texFile = textureFiles.setupFile(image, pixelformat, false, true);

		int index = 0;
		for (int y = 0; y < y_count; y++)
		{
			for (int x = 0; x < x_count; x++)
			{
				Texture tex = new Texture();
				tex.texFile = texFile;
				tex.x = single_w * x;
				tex.y = single_h * y;
				tex.w = single_w;
				tex.h = single_h;
				tex.sp_w = tex.w;
				tex.sp_h = tex.h;

				// 登録
				register(names[index], tex);

				index++;
			}
		}
	}


	private void register(String key, Texture tex)
	{
		textures.put(key, tex);
	}


	/**
	 * Digits build a number, '-' marks it negative, and any other character stores it only if
	 * digits were seen, so "{{-3,4},{10,20}}" fills -3, 4, 10, 20. A number is stored only when a
	 * non-digit follows it, and results must have room for every number.
	 */
	private int[] getIntegers(String str, int[] results)
	{
		int index = 0;
		int tmp = 0;
		int keta = 0;
		boolean minus = false;
		for (char c : str.toCharArray())
		{
			if (c >= '0' && c <= '9')
			{
				int wk = c - '0';
				tmp = tmp * 10 + wk;
				keta++;
			} else if (c == '-')
			{
				minus = true;
				tmp = 0;
			} else if (keta > 0)
			{
				results[index++] = minus ? -tmp : tmp;
				tmp = 0;
				minus = false;
				keta = 0;
			}
		}
		return results;
	}


	/**
	 * Uploads a cleared bitmap to a newly generated GL texture name, then unbinds it; the bitmap
	 * is recycled after texImage2D has copied its pixels.
	 */
	public Texture createTexture(String name, int w, int h)
	{
		int textureNo[] = new int[1];

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas textCanvas = new Canvas(bmp);
		textCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

		gl.glGenTextures(1, textureNo, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

		TextureFile texFile = new TextureFile(this, name);
		texFile.texNo = textureNo[0];
		texFile.image_w = bmp.getWidth();
		texFile.image_h = bmp.getHeight();
		texFile.fileName = name;
		// Adding the file to textureFiles with fileName set lets deleteTexture later remove it by
		// that name.
		textureFiles.addDirect(texFile);

		Texture tex = new Texture();
		tex.texFile = texFile;
		tex.w = bmp.getWidth();
		tex.h = bmp.getHeight();

		textures.put(name, tex);

		bmp.recycle();
		Platform.debugLog("create static text texture：" + textureNo[0]);

		return tex;
	}

	/**
	 * Same upload as createTexture, but the file is neither named nor added to textureFiles, only
	 * the Texture is registered.
	 */
	public void createTextTexture(int w, int h, String name)
	{

		int textureNo[] = new int[1];
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas textCanvas = new Canvas(bmp);
		textCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

		gl.glGenTextures(1, textureNo, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

		TextureFile texFile = new TextureFile(this, name);
		texFile.texNo = textureNo[0];
		texFile.image_w = bmp.getWidth();
		texFile.image_h = bmp.getHeight();

		Texture tex = new Texture();
		tex.texFile = texFile;
		tex.w = bmp.getWidth();
		tex.h = bmp.getHeight();

		textures.put(name, tex);

		bmp.recycle();
		Platform.debugLog("create text texture：" + textureNo[0]);
	}


	private Bitmap textBitmap2048;
	private Bitmap textBitmap1024;
	private Bitmap textBitmap512;
	private Bitmap textBitmap256;
	private Bitmap textBitmap128;
	private Bitmap textBitmap64;

	/**
	 * ピクセルを渡すとそれに応じた大きさのBitmapを渡す
	 */
	public Bitmap getTextBitmap(float w)
	{
		// Picks the narrowest bitmap at least w wide, so w = 300 gets the 512 bitmap; anything
		// over 1024 gets the 2048 one. init must have run first.
		return w <= textBitmap64.getWidth() ? textBitmap64 : w <= textBitmap128.getWidth() ? textBitmap128 :
						w <= textBitmap256.getWidth() ? textBitmap256 : w <= textBitmap512.getWidth() ? textBitmap512 :
						w <= textBitmap1024.getWidth() ? textBitmap1024 : textBitmap2048;
	}


	public void deleteTexture(Texture texture)
	{
		// ファイルから削除、メモリを解放
		textureFiles.removeDirect(texture.texFile.fileName);
		texture.texFile.freeMemory();
	}


	public void setupFileTexture(File file, String key)
	{
		// The absolute path becomes the file name, and loadTexture is called without an argument
		// here.
		TextureFile texFile = textureFiles.setupFile(file.getAbsolutePath(), 0, true, false);
		texFile.loadTexture();

		Texture tex = new Texture();
		tex.texFile = texFile;
		tex.x = 0;
		tex.y = 0;
		tex.w = texFile.tex_w;
		tex.h = texFile.tex_h;
		tex.isRotate = false;
		tex.draw_x = 0;
		tex.draw_y = 0;
		tex.sp_w = tex.w;
		tex.sp_h = tex.h;
		// 登録
		textures.put(key, tex);
	}

}
