package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.RootObject;

/**
 * The farm map: 80 x 80 cells, findAll()[y][x]. Every cell holds a TileData, empty ground
 * included. An item larger than 1x1 (size 22 or 33) sits on its anchor, its largest x and y, and
 * blocks its other cells: gid 1 (x-1,y-1), 2 (x-1,y) and 3 (x,y-1) for a 2x2.
 */
public class TileHolder {
	public static final int SIZE = 80;

	private final TileData[][] tiles = new TileData[SIZE][SIZE];

	public TileHolder() {
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				tiles[y][x] = new TileData(x, y);
			}
		}
	}

	public TileData find(int x, int y) {
		return tiles[y][x];
	}

	public TileData[][] findAll() {
		return tiles;
	}

	/**
	 * True when every cell the tile covers with its anchor at (x, y) lies inside the farm's
	 * current bounds (GameState deco_u/d/l/r: u <= x+y <= d, -l <= x-y <= r) and is empty.
	 */
	public boolean isSpace(RootObject ro, int x, int y, TileData td) {
		int n = Math.max(1, td.size / 11);
		for (int cy = y - n + 1; cy <= y; cy++) {
			for (int cx = x - n + 1; cx <= x; cx++) {
				if (cx < 0 || cy < 0 || cx >= SIZE || cy >= SIZE) return false;
				if (cx + cy < ro.game.deco_u || cx + cy > ro.game.deco_d) return false;
				if (cx - cy < -ro.game.deco_l || cx - cy > ro.game.deco_r) return false;
				if (tiles[cy][cx].gid != 0) return false;
			}
		}
		return true;
	}

	/**
	 * Puts the tile with its anchor at (x, y), moving it there, and blocks the other cells of a
	 * 2x2 item.
	 */
	public void putAutoBlocker(int x, int y, TileData td) {
		td.x = x;
		td.y = y;
		tiles[y][x] = td;
		blockAround(x, y, td.size, true);
	}

	/**
	 * Empties the anchor cell (x, y) and the cells its item blocked.
	 */
	public void removeAutoBlocker(int x, int y) {
		TileData td = tiles[y][x];
		tiles[y][x] = new TileData(x, y);
		blockAround(x, y, td.size, false);
	}

	/**
	 * Sets (or clears) the cells an item of the given size covers besides its anchor: gid 1 where
	 * both x and y are lower, 2 where only x is, 3 where only y is.
	 */
	private void blockAround(int x, int y, int size, boolean isBlock) {
		int n = size / 11;
		for (int dy = 1 - n; dy <= 0; dy++) {
			for (int dx = 1 - n; dx <= 0; dx++) {
				if ((dx == 0 && dy == 0) || x + dx < 0 || y + dy < 0) continue;
				TileData b = new TileData(x + dx, y + dy);
				if (isBlock) {
					b.gid = dx < 0 ? (dy < 0 ? 1 : 2) : 3;
				}
				tiles[y + dy][x + dx] = b;
			}
		}
	}
}
