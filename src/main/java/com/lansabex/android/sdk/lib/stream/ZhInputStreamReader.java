/*
 * Decodes a byte stream into characters as Latin-1, UTF-16 little- or big-endian, UTF-8 (up to
 * three-byte sequences) or GBK. Every per-character decoder pulls bytes through readByte, which
 * refills one buffer from the stream. read, skip and the bulk read switch on the chosen encoding.
 * The one-argument constructor reads the first buffer ahead and picks the encoding from a byte
 * order mark or a UTF-8 check. GBK uses a static table set by initGBKMap and shared by all
 * instances, and static helpers convert whole byte arrays without a stream.
 */
package com.lansabex.android.sdk.lib.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * 支持简单中文编码(GBK、UTF-8) 和 unicode .
 */
public class ZhInputStreamReader extends Reader {

	public static final int ISO_8859_1 = 0;
	public static final int UNICODE_LE = 1;
	public static final int UNICODE_BE = 2;
	public static final int UTF8 = 3;
	public static final int GBK = 4;

	public ZhInputStreamReader(InputStream is) {
		this.is = is;
		this.buffer = new byte[4095];
		try {
			// Reads ahead so getCodeType can inspect the first bytes; if this throws, bufferedSize
			// stays zero, isUTF8 sees no bytes and the encoding becomes GBK.
			this.bufferedSize = is.read(buffer);
		} catch (Exception e) {
		}
		this.enc = getCodeType(buffer);
	}

	public ZhInputStreamReader(InputStream is, int encoding) {
		this.is = is;
		this.enc = encoding;
		// No read-ahead here: bufferedSize starts at zero, so the first readByte call fills the
		// buffer.
		this.buffer = new byte[4095];
	}

	public ZhInputStreamReader(InputStream is, int encoding, int bufferSize) {
		this.is = is;
		this.enc = encoding;
		this.buffer = new byte[bufferSize];
	}

	public void close() throws IOException {
		if (is != null) {
			is.close();
			is = null;
			buffer = null;
		}
	}

	/**
	 * Decodes up to length characters into cbuf from offset and stops early at end of stream;
	 * returns the count written, or -1 when none were.
	 */
	public int read(char cbuf[], int offset, int length) throws IOException {
		int ch = -1;
		int l = length + offset;
		int i = offset;
		switch (enc) {
			case UNICODE_LE:
				for ( ; i < l; i++) {
					ch = readUnicodeLE();
					if (ch < 0)
						break;
					cbuf[i] = (char) ch;
				}
				break;
			case UNICODE_BE:
				for ( ; i < l; i++) {
					ch = readUnicodeBE();
					if (ch < 0)
						break;
					cbuf[i] = (char) ch;
				}
				break;
			case UTF8:
				for ( ; i < l; i++) {
					ch = readUTF8();
					if (ch < 0)
						break;
					cbuf[i] = (char) ch;
				}
				break;
			case GBK:
				for ( ; i < l; i++) {
					ch = readGBK();
					if (ch < 0)
						break;
					cbuf[i] = (char) ch;
				}
				break;
			case ISO_8859_1:
			default:
				for ( ; i < l; i++) {
					ch = readByte();
					if (ch < 0)
						break;
					cbuf[i] = (char) ch;
				}
				break;
		}
		return (i > offset) ? (i - offset) : -1;
	}

	/**
	 * Counts decoded characters, not bytes, one read() at a time.
	 */
	public long skip(long n) throws IOException {
		long curSkip = 0;
		while (curSkip < n && read() >= 0)
			curSkip++;
		return curSkip;
	}

	public int read() throws IOException {
		int ch = 0;
		switch (enc) {
			case ISO_8859_1:
				ch = readByte();
				break;
			case UNICODE_LE:
				ch = readUnicodeLE();
				break;
			case UNICODE_BE:
				ch = readUnicodeBE();
				break;
			case UTF8:
				ch = readUTF8();
				break;
			case GBK:
				ch = readGBK();
				break;
			default:
				ch = readByte();
				break;
		}
		return ch;
	}

	public int readUTF8() throws IOException {
		int ch = readByte();
		if (ch >= 0) {
			// A 110xxxxx lead byte takes one continuation byte and a 1110xxxx lead takes two; e.g.
			// E4 B8 AD gives (4<<12)|(0x38<<6)|0x2D = 0x4E2D. Any other byte is returned as is.
			int t = ch >> 5;
			if (t == 0x6) {
				ch = ((ch & 0x1f) << 6) | (readByte() & 0x3f);
			} else if ((ch >> 4) == 0xe) {
				ch = ((ch & 0xf) << 12) | ((readByte() & 0x3f) << 6) | (readByte() & 0x3f);
			}
		}
		return ch;
	}

	public int readGBK() throws IOException {
		int ch = readByte();
		// Bytes up to 0x80 are single characters, and a higher lead byte pairs with the next byte;
		// initGBKMap must have run before such a byte arrives.
		if (ch > 0x80) {
			int ch2 = readByte();
			// Table entries are two bytes, low byte first, in rows of 0xbe trail values that skip
			// 0x7f; e.g. lead 0x81 with trail 0x80 gives (0 + 0x80 - 0x40 - 1) << 1 = 126.
			int r = ((((ch - 0x81) * 0xbe + ch2 - 0x40 - ((ch2 > 0x7e) ? 1 : 0)) << 1));
			if (r > -1 && r < mMapGB2UC.length - 1)
				ch = ((mMapGB2UC[r] & 0xff) | ((mMapGB2UC[r + 1] & 0xff) << 8));
			else
				ch = r;
		}
		return ch;
	}

	public int readUnicodeLE() throws IOException {
		int ch = readByte();
		if (ch >= 0) {
			ch |= readByte() << 8;
		}
		return ch;
	}

	public int readUnicodeBE() throws IOException {
		int ch = readByte();
		if (ch >= 0) {
			ch = ch << 8;
			ch |= readByte();
		}
		return ch;
	}

	/**
	 * Returns the next byte as 0..255, refilling from the stream once the buffer is used up, or -1
	 * when the stream reports its end.
	 */
	private int readByte() throws IOException {
		int ch = -1;
		if (position < bufferedSize) {
			ch = buffer[position++] & 0xff;
		} else {
			bufferedSize = is.read(buffer);
			position = 0;
			if (position < bufferedSize) {
				ch = buffer[position++] & 0xff;
			}
		}
		return ch;
	}

	private InputStream is;
	private byte[] buffer;
	private int position = 0;
	private int bufferedSize = 0;
	private int enc;

	/**
	 * Sets the table that readGBK and decodeGBK use for every instance; closeGBKMap clears it
	 * again.
	 */
	public static void initGBKMap(byte[] mapBytes) {
		mMapGB2UC = mapBytes;
	}

	private int getCodeType(byte[] buffer) {
		int type;
		// A byte order mark fixes the encoding, and position moves past it so the mark is never
		// returned as a character.
		if ((buffer[0] == (byte) 0xff) && (buffer[1] == (byte) 0xfe)) {
			type = UNICODE_LE;
			position = 2;
		} else if ((buffer[0] == (byte) 0xfe) && (buffer[1] == (byte) 0xff)) {
			type = UNICODE_BE;
			position = 2;
		} else if ((buffer[0] == (byte) 0xef) && (buffer[1] == (byte) 0xbb)
				&& (buffer[2] == (byte) 0xbf)) {
			type = UTF8;
			position = 3;
		} else if (isUTF8(buffer)) {
			type = UTF8;
		} else {
			// Pure ASCII or invalid UTF-8 falls through to GBK.
			type = GBK;
		}
		return type;
	}
	
	/**
	 * Scans only the first bufferedSize bytes. state counts the continuation bytes still owed, and
	 * each must match 10xxxxxx; a stray continuation byte rejects the buffer.
	 */
	boolean isUTF8(byte[] buf) {
		int state = 0;
		boolean isAscii = true;
		for (int i = 0; i < bufferedSize; ++i) {
			int b = buf[i] & 0xff;
			if ((b & 0x80) != 0) {
				isAscii = false;
			}
			if (state == 0) {
				if (b >= 0x80) {
					if (b >= 0xFC && b <= 0xFD) {
						state = 6;
					} else if (b >= 0xF8) {
						state = 5;
					} else if (b >= 0xF0) {
						state = 4;
					} else if (b >= 0xE0) {
						state = 3;
					} else if (b >= 0xC0) {
						state = 2;
					} else {
						return false;
					}
					--state;
				}
			} else {
				if ((b & 0xC0) != 0x80) {
					return false;
				}
				--state;
			}
		}
		// a multi-byte sequence cut off at the end of the buffer is still accepted
		return !isAscii;
	}

	private static byte[] mMapGB2UC = null;

	/**
	 * 转Unicode
	 * 
	 * @param s
	 *            输入字符串
	 * @param offset
	 *            始起点
	 * @param length
	 *            长度
	 * @return Unicode
	 */
	public static byte[] EncodeUnicode(String s, int offset, int length) {
		// Writes two bytes per character, low byte first; e.g. 'A' becomes 0x41, 0x00.
		byte[] buffer = new byte[length << 1];
		int l = length + offset;
		int j = 0;
		for (int i = offset; i < l; i++) {
			char ch = s.charAt(i);
			buffer[j++] = ((byte) ch);
			buffer[j++] = ((byte) (ch >> 8));
		}
		return buffer;
	}

	/**
	 * Unicode Little-Endian解码
	 * 
	 * @param buffer
	 *            输入数据
	 * @param offset
	 *            始起点
	 * @param length
	 *            长度
	 * @return String
	 */
	public static String DecodeUnicode(byte[] buffer, int offset, int length) {
		char[] cbuf = new char[length >> 1];
		// The bound stops one byte short, so an odd trailing byte is ignored; each pair is
		// combined low byte first.
		int l = length + offset - 1;
		int j = 0;
		for (int i = offset; i < l;) {
			cbuf[j++] = (char) ((buffer[i++] & 0xff) | (buffer[i++] << 8));
		}
		return new String(cbuf);
	}

	/**
	 * Unicode Big-Endian解码
	 * 
	 * @param buffer
	 *            输入数据
	 * @param offset
	 *            始起点
	 * @param length
	 *            长度
	 * @return String
	 */
	public static String DecodeUnicodeLE(byte[] buffer, int offset, int length) {
		char[] cbuf = new char[length >> 1];
		// Pairs bytes like DecodeUnicode, but the first byte of each pair becomes the high byte.
		int l = length + offset - 1;
		int j = 0;
		for (int i = offset; i < l;) {
			cbuf[j++] = (char) ((buffer[i++] << 8) | (buffer[i++] & 0xff));
		}
		return new String(cbuf);
	}

	/**
	 * UTF8解码
	 * 
	 * @param buffer
	 *            输入数据
	 * @param offset
	 *            始起点
	 * @param length
	 *            长度
	 * @return String
	 */
	public static String DecodeUTF8(byte[] buffer, int offset, int length) {
		char[] cbuf = new char[length + offset];
		int l = length + offset;
		int j = 0;
		for (int i = offset; i < l;) {
			int ch = buffer[i++] & 0xff;
			// When a sequence is cut short by the end of the range, the else branch copies its
			// lead byte as a character.
			if ((ch >> 5) == 0x6 && i < l) {
				cbuf[j++] = (char) (((ch & 0x1f) << 6) | (buffer[i++] & 0x3f));
			} else if (((ch >> 4) == 0xe) && i < l - 1) {
				cbuf[j++] = (char) (((ch & 0xf) << 12) | ((buffer[i++] & 0x3f) << 6) | (buffer[i++] & 0x3f));
			} else {
				cbuf[j++] = (char) ch;
			}
		}
		return new String(cbuf, 0, j);
	}

	/**
	 * 简单的GBK解码
	 * 
	 * @param buffer
	 *            输入数据
	 * @param offset
	 *            始起点
	 * @param length
	 *            长度
	 * @return String
	 */
	public static String decodeGBK(byte[] buffer, int offset, int length) {
		if (mMapGB2UC != null) {
			char[] cbuf = new char[length];
			int j = 0;
			int l = Math.min(length + offset, buffer.length);
			int l1 = l - 1;
			int l2 = mMapGB2UC.length - 1;
			int i = offset;
			while (i < l) {
				if ((buffer[i] & 0xff) < 0x81) {
					// zero bytes are skipped
					if ((cbuf[j] = (char) (buffer[i++] & 0xff)) != 0)
						j++;
				} else {
					// A lead byte in the last position has no trail byte, so decoding stops there.
					if (i >= l1)
						break;
					int ch2 = (buffer[i] & 0xff) - 0x81;
					int ch3 = buffer[i + 1] & 0xff;
					int r = ((((ch2 * 0xbe + (ch3 - 0x40 - ((ch3 > 0x7e) ? 1
							: 0))) << 1)));
					if (r > -1 && r < l2) {
						cbuf[j++] = (char) ((mMapGB2UC[r] & 0xff) | ((mMapGB2UC[r + 1] & 0xff) << 8));
						i += 2;
					} else {
						// An index outside the table skips only the lead byte, so the trail byte
						// is decoded on its own.
						i++;
					}
				}
			}
			return new String(cbuf, 0, j);
		} else {
			try {
				// Without a table, decoding uses the platform's GBK charset.
				return new String(buffer, offset, length, "GBK");
			} catch (Exception e) {
				return e.getMessage();
			}
		}
	}
	
	public static boolean isGBKMapInited() {
		return mMapGB2UC != null;
	}
	
	public static void closeGBKMap() {
		mMapGB2UC = null;
	}
}
