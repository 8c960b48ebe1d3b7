package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// bitmap font drawn from a glyph sheet image, falling back to the system font
// glyph entries: [0] x in sheet, [1] y in sheet, [2] width, [3] height, [4] vertical offset
public final class BitmapFont {

	public final int lineHeight;
	
	private boolean useFallback = false;
	
	// load the glyph sheet image; without glyph data or image the system font is used
	public BitmapFont( String displayImgFile,
			int [][]glyphDrawInfo,
			int[] charsToIndices,
			int charWidth, int charHeight,
			int lines, char spaceChar,
			int xspace ) {

		this.glyphRects = glyphDrawInfo;
		charIndex = charsToIndices;

		lineHeight = 20;
		spaceWidth = 5;
		charSpacing = 0;
		baselineOffset = -3;

		if( null != glyphDrawInfo ) {
			glyphCount = glyphDrawInfo.length;
			useFallback = false;
			// An empty glyph array throws here, since entry 0 is required.
			defaultGlyph = glyphDrawInfo[ 0 ]; // first glyph is used for unknown characters
			try {
				displayImg = Image.createImage(displayImgFile);
			} catch (Exception e) {
				// If the sheet image fails to load, every draw goes through the system font
				// instead.
				useFallback = true;
			}
		}
		else {
			defaultGlyph = null;
			glyphCount = 0;
			displayImg = null;
			useFallback = true;
		}
	}
	
	public final int drawChar( Graphics g, char aCharacter, int x, int y, int type) {
		if( useFallback ) {
			g.drawChar(aCharacter, x, y, Graphics.TOP|Graphics.LEFT);
			return g.getFont().charWidth(aCharacter);
		}
		int idx = glyphIndex( aCharacter );
		if( idx < 0 )
			return 0;

		// check that range is ok for image glyphs
		int[] drawInfo;
		if( idx < glyphCount && null != ( drawInfo = glyphRects[idx]) )
			;
		else {
			// default to first glyph
			drawInfo = defaultGlyph;
		}

		// The vertical offset is applied as in drawString, e.g. offset 7 with baselineOffset -3
		// moves y down by 4.
		y += drawInfo[ 4 ] + baselineOffset;

		// edge crop
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();

		// The clip is narrowed to the glyph's size, and the whole sheet is drawn shifted so the
		// glyph's sheet position lands on x,y. Only that glyph shows through.
		g.clipRect(x, y, drawInfo[2], drawInfo[3] );
		g.drawImage(displayImg, x - drawInfo[0], y - drawInfo[ 1 ], Graphics.TOP | Graphics.LEFT );
		// clipRect only ever intersects, so the caller's clip must be restored or later glyphs
		// would be cut away.
		g.setClip( cx, cy, cw, ch);

		return drawInfo[ 2 ];
	}

	// string blitter honouring the anchor flags
	public final int drawString( Graphics g, String aText, int xOrigin, int yOrigin, int type) {
		int len;
		// aText must not be null. Empty text draws nothing and reports zero width, even in
		// fallback mode.
		if( 0 == (len = aText.length()) )
			return 0;

		if( useFallback ) {
			g.drawString(aText, xOrigin, yOrigin, type);
			return g.getFont().stringWidth(aText);
		}

		// handle supported stuff
		if( 0 != (type & Graphics.BOTTOM) ) {
			// Only vertical BOTTOM and VCENTER are adjusted, by the fixed lineHeight: 20 and 10
			// pixels.
			yOrigin -= lineHeight;
		}
		else if( 0 != (type & Graphics.VCENTER) ) {
			yOrigin -= lineHeight >> 1;
		}
		int x = xOrigin, y = yOrigin;

		// cache clip variables for edge clipping
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();

		int width = 0;
		if( 0 != (type & Graphics.RIGHT) ) {
			// Each step subtracts a width before drawing, so the last character ends at xOrigin
			// and the text grows leftwards.
			x += charSpacing;   // make room for trailing char spacing 

			for( int i = len - 1; 0 <= i; --i ) {
				char ch1 = aText.charAt( i );
				int charIndex;
				if( 0 > (charIndex = glyphIndex(ch1))) {
					// not in image, just decr x with default spacing
					int inc = spaceWidth + charSpacing;

					x -= inc;
					width += inc;
				}
				else {
					int [] glyphInfo;
					if( charIndex < glyphCount && null != (glyphInfo = glyphRects[charIndex]) )
						;
					else
						glyphInfo = defaultGlyph;

					int inc = glyphInfo[2] + charSpacing;

					x -= inc;
					width += inc;
					y = yOrigin + glyphInfo[4] + baselineOffset;

					g.clipRect(x, y, glyphInfo[2], glyphInfo[3]);
					g.drawImage(displayImg, x - glyphInfo[0], y - glyphInfo[1], Graphics.TOP | Graphics.LEFT);
					g.setClip(cx,cy, cw, ch);
				}
			}
		}
		else {
			if( 0 != (type & Graphics.HCENTER) ) {
				// measure the text first so it can be centred on xOrigin
				int textWidth = 0;
				if( !useFallback ) {
					for( int i = 0; i < len; ++i ) {
						int charIndex;
						if( 0 > (charIndex = glyphIndex(aText.charAt( i )))) {
							textWidth += spaceWidth + charSpacing;
						}
						else {
							int [] glyphInfo;
							if( charIndex < glyphCount && null != (glyphInfo = glyphRects[charIndex]) )
								;
							else
								glyphInfo = defaultGlyph;

							textWidth += glyphInfo[2] + charSpacing;
						}
					}
				}
				// Half the measured width is subtracted, e.g. width 40 starts drawing 20 pixels
				// left of xOrigin.
				x -= textWidth >> 1;
			}

			for( int i = 0; i < len; ++i ) {

				char ch1 = aText.charAt( i );
				int charIndex;

				if( 0 > (charIndex = glyphIndex(ch1))) {
					// not in image, just advance x with default spacing
					x += spaceWidth + charSpacing;
					width += spaceWidth + charSpacing;
				}
				else {
					int [] glyphInfo;
					if( charIndex < glyphCount && null != (glyphInfo = glyphRects[charIndex]) )
						;
					else
						glyphInfo = defaultGlyph;

					y = yOrigin + glyphInfo[4] + baselineOffset;
					g.clipRect(x, y, glyphInfo[2], glyphInfo[3] );

					g.drawImage(displayImg, x - glyphInfo[0], y - glyphInfo[1], Graphics.TOP|Graphics.LEFT);

					x += glyphInfo[2] + charSpacing;
					width += glyphInfo[2] + charSpacing;

					g.setClip(cx,cy, cw, ch);
				}
			}
		}
		// The width counts charSpacing after every character, including the last.
		return width;
	}

	// wrap text to a max line width
	// careful to break words on spaces 

	public final String[] wrapText( String aText, int maxLineLen ) {

		// Null or empty text still yields one empty line.
		if( null == aText || 0 == aText.length() ) {
			String [] retval = {""};
			return retval;
		}

		int len = aText.length();

		StringBuffer lineBuf = new StringBuffer(), wordBuf = new StringBuffer();
		int lineWidth=0, wordWidth = 0;
		Vector lines = new Vector();

		for( int i = 0; i < len; ++i ) {
			char c = aText.charAt(i);

			int charIndex = useFallback ? -1 : glyphIndex(c);
			int [] glyph;

			if( 0 <= charIndex && charIndex < glyphCount && null != ( glyph = glyphRects[charIndex]) )
				;
			else
				glyph = defaultGlyph;

			if( '\n' == c ) {
				// flush word, then buffer & init
				lineBuf.append(wordBuf.toString());
				wordBuf.delete(0, wordBuf.length());
				wordWidth = 0;

				// A trailing newline produces a final empty line.
				lines.addElement(lineBuf.toString());
				lineBuf.delete(0, lineBuf.length());
				lineWidth = 0;
			}
			else if( ' ' == c ) {
				// add current word to current buffer
				lineBuf.append(wordBuf.toString());
				lineBuf.append(c);
				// The space stays at the end of the line string, and the line is only flushed once
				// its width reaches maxLineLen.
				lineWidth += wordWidth + spaceWidth + charSpacing;

				// new word buf
				wordBuf.delete(0, wordBuf.length());
				wordWidth = 0;

				if( maxLineLen <= lineWidth) {
					// flush & init line
					lines.addElement( lineBuf.toString() );
					lineBuf.delete(0, lineBuf.length());
					lineWidth = 0;
				}
			}
			else {
				// push into word buffer & add width
				wordBuf.append(c);
				wordWidth += (useFallback ? Font.getDefaultFont().charWidth(c) : glyph[2]) + charSpacing;

				// if buffer is all else is empty, just push (even if overly long)
				// if buffer too long, flush and proceed with new line
				if( maxLineLen <= (lineWidth + wordWidth) ){
					// A word that does not fit moves to a fresh line. A word alone on its line is
					// kept whole even if wider than maxLineLen.
					if( 0 != lineWidth ) {
						lines.addElement(lineBuf.toString());
						lineBuf.delete(0, lineBuf.length());
						lineWidth = 0;
					}
				}
			}

		}

		// push final lines
		if( maxLineLen <= lineWidth+wordWidth && 0 != lineWidth ) {
			// flush line, new line
			lines.addElement(lineBuf.toString());
			lines.addElement(wordBuf.toString());
		}
		else {
			// flush word into line 
			lineBuf.append(wordBuf.toString());
			lines.addElement(lineBuf.toString());
		}

		// fill output array
		String [] retval = new String[lines.size()];
		lines.copyInto(retval);
		return retval;
	}

	/**
	 * Characters are looked up by their offset from '!', so space, newline and anything below '!'
	 * or past the table give -1. Callers advance those by spaceWidth plus charSpacing.
	 */
	private final int glyphIndex( int aCharacter ) {
		if( aCharacter == '\'' )
			System.out.print("hello");
		int idx;
		if( 0 > (idx = aCharacter - '!') )
			return -1;
		else if( idx >= charIndex.length )
			return -1;
		return charIndex[idx];
	}

	// for cropping into clipped char areas
	private int charSpacing, spaceWidth, baselineOffset;
	private Image displayImg;
	/**
	 * Null entries, or indices at or past glyphCount, are drawn with defaultGlyph.
	 */
	private int[][] glyphRects;
	private int[] charIndex;
	private int[] defaultGlyph;
	
	private int glyphCount;
}
