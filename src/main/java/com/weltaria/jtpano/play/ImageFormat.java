package com.weltaria.jtpano.play;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture cut into JPEG blocks, as stored in a .panoeasy file.
 * <p>
 * The file is big-endian: a config of five ints (width, height, block width, block height, block
 * count), then for each block its index, its length and its JPEG bytes. A block is always block
 * width by block height; the blocks at the right and bottom edges hold their part of the picture in
 * their top-left corner. The block of column i and row j has index i * wLen + j, where wLen is the
 * number of columns.
 */
public class ImageFormat {

	public static final int BLOCK_WIDTH = 256;
	public static final int BLOCK_HEIGHT = 256;

	private String filePath;
	private int width;
	private int height;
	private int blockWidth = BLOCK_WIDTH;
	private int blockHeight = BLOCK_HEIGHT;
	private int blockCount;
	private List<ImageBlock> blocks = new ArrayList<ImageBlock>();

	/**
	 * Reads the .panoeasy file at filePath; an empty path gives an empty format. A file that cannot
	 * be read gives a format without blocks.
	 */
	public ImageFormat(String filePath) {
		this.filePath = filePath;
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		InputStream input = null;
		try {
			input = new BufferedInputStream(new FileInputStream(filePath));
			readConfig(input);
			readData(input);
		} catch (IOException e) {
			e.printStackTrace();
			blocks.clear();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public ImageFormat(String filePath, int width, int height) {
		this.filePath = filePath;
		this.width = width;
		this.height = height;
	}

	public int getBlockWidth() {
		return blockWidth;
	}

	public int getBlockHeight() {
		return blockHeight;
	}

	public void addBlock(ImageBlock block) {
		blocks.add(block);
	}

	public void readConfig(InputStream input) throws IOException {
		DataInputStream in = new DataInputStream(input);
		width = in.readInt();
		height = in.readInt();
		blockWidth = in.readInt();
		blockHeight = in.readInt();
		blockCount = in.readInt();
	}

	public void readData(InputStream input) throws IOException {
		DataInputStream in = new DataInputStream(input);
		blocks.clear();
		for (int k = 0; k < blockCount; k++) {
			int index = in.readInt();
			int size = in.readInt();
			byte[] data = new byte[size];
			in.readFully(data);
			blocks.add(new ImageBlock(size, data, index));
		}
	}

	public void output(OutputStream output) throws IOException {
		DataOutputStream out = new DataOutputStream(output);
		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(blockWidth);
		out.writeInt(blockHeight);
		out.writeInt(blocks.size());
		for (ImageBlock block : blocks) {
			out.writeInt(block.index);
			out.writeInt(block.size);
			out.write(block.data, 0, block.size);
		}
		out.flush();
	}

	/**
	 * Joins the blocks into one width by height picture; null when there are none or one cannot be
	 * decoded.
	 */
	public Bitmap getBitmap() {
		if (blocks.isEmpty() || width <= 0 || height <= 0) {
			return null;
		}
		int wLen = (width + blockWidth - 1) / blockWidth;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		for (ImageBlock block : blocks) {
			Bitmap tile = BitmapFactory.decodeByteArray(block.data, 0, block.size);
			if (tile == null) {
				bitmap.recycle();
				return null;
			}
			int left = block.index / wLen * blockWidth;
			int top = block.index % wLen * blockHeight;
			int w = Math.min(blockWidth, width - left);
			int h = Math.min(blockHeight, height - top);
			canvas.drawBitmap(tile, new Rect(0, 0, w, h), new Rect(left, top,
					left + w, top + h), null);
			tile.recycle();
		}
		return bitmap;
	}

	public static class ImageBlock {
		private int size;
		private byte[] data;
		private int index;

		public ImageBlock(int size, byte[] data, int index) {
			this.size = size;
			this.data = data;
			this.index = index;
		}
	}
}
