/*
 * Loads a multi-layer tile map from packed resources and draws it, either layer by layer or
 * through a shared off-screen image used as a wrap-around ring buffer. load reads the header and
 * layers, and update sizes and creates the buffer once the map is enabled. drawRange paints only
 * newly exposed tile strips into the buffer, then copies it to the screen in up to four pieces
 * where the view crosses the buffer's edges. The buffer and its Graphics are static, so every
 * instance shares one; releaseBuffers and unload drop them.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
    public byte tileType;
    public int mapId;
    public int tileWidth;
    public int tileHeight;
    public int columns;
    public int rows;
    public int layerCount;
    public int viewWidth;
    public int viewHeight;
    public int offsetX;
    public int offsetY;
    public int frame;
    public TileLayer[] layers;
    public TileLayer tilesetLayer;
    public boolean dirty;
    public boolean enabled;
    /**
     * Shared ring buffer; tile (col, row) is kept at (col*tileWidth mod bufferWidth,
     * row*tileHeight mod bufferHeight).
     */
    public static Image buffer;
    private static Graphics bufferGraphics;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Inclusive tile range held in the buffer; it is valid only while dirty is false.
     */
    private int cachedColumn;
    private int cachedRow;
    private int cachedEndColumn;
    private int cachedEndRow;
    private static byte[] tileData;

    static {
        TileMap.tileData = null;
    }

    private TileMap(final int viewWidth, final int viewHeight) {
        this.frame = 0;
        // Starting dirty makes the first drawRange fill the whole buffer.
        this.dirty = true;
        this.enabled = false;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public static TileMap load(final int id, final int viewWidth, final int viewHeight) {
        final TileMap map = new TileMap(viewWidth, viewHeight);
        try {
            final String path = "/b";
            int chunkSize = 8;
            int length = 0;
            // Each resource file /b0, /b1, … holds up to 8 maps: id / 8 picks the file and id % 8
            // the slot.
            final int fileIndex = id / chunkSize;
            DataInputStream datastream = new DataInputStream(path.getClass().getResourceAsStream(new StringBuffer().append(path).append(fileIndex).toString()));
            final int entryCount = datastream.readByte();
            // The table is one byte count followed by a 2-byte value per entry. Entry k holds the
            // offset of slot k+1 past the table, and slot 0 has no entry, so it starts right after
            // the table with length 0. For example, id 10 opens /b1 and uses entry 1.
            for (int i = 0; i < entryCount; ++i) {
                if (i == id % chunkSize - 1) {
                    length = datastream.readUnsignedShort();
                } else {
                    datastream.readShort();
                }
            }
            datastream.skipBytes(length);
            map.tileType = datastream.readByte();
            map.mapId = datastream.readInt();
            map.tileWidth = datastream.readUnsignedByte();
            map.tileHeight = datastream.readUnsignedByte();
            map.columns = datastream.readUnsignedByte();
            map.rows = datastream.readUnsignedByte();
            map.layerCount = datastream.readShort();
            map.layers = new TileLayer[map.layerCount];
            for (int layer = 0; layer < map.layerCount; ++layer) {
                (map.layers[layer] = new TileLayer(map)).load(datastream);
                // Several type-3 layers leave the last one as tilesetLayer.
                if (map.layers[layer].layerType == 3) {
                    map.tilesetLayer = map.layers[layer];
                }
            }
            datastream.close();
            MenuUi.drawLoadingBar(73);
        }
        catch (Exception e) {
            Battle.logError("loadBackground", e);
        }
        return map;
    }

    public void update() {
        if (this.enabled) {
            this.dirty = true;
            // Rounds the view plus at least one extra tile up to whole tiles, since a view
            // starting mid-tile touches one more tile. For example, view 176 with 16-pixel tiles
            // gives (176+31)/16 = 12 tiles, or 192 pixels.
            this.bufferWidth = (this.viewWidth + (this.tileWidth << 1) - 1) / this.tileWidth * this.tileWidth;
            this.bufferHeight = (this.viewHeight + (this.tileHeight << 1) - 1) / this.tileHeight * this.tileHeight;
            // The image is created only when none exists, so after a release the first enabled map
            // to update fixes its size.
            if (TileMap.buffer == null) {
                TileMap.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
                if (TileMap.bufferGraphics == null) {
                    (TileMap.bufferGraphics = TileMap.buffer.getGraphics()).setColor(0);
                    // The 1000x1000 fill covers any buffer size with black.
                    TileMap.bufferGraphics.fillRect(0, 0, 1000, 1000);
                }
            }
        }
        // Layers are updated even when the map is disabled.
        for (int i = 0; i < this.layerCount; ++i) {
            this.layers[i].update();
        }
    }

    public void releaseBuffers() {
        TileMap.bufferGraphics = null;
        TileMap.buffer = null;
        for (int i = 0; i < this.layerCount; ++i) {
            this.layers[i].releaseBuffers();
        }
    }

    public void unload() {
        for (int i = 0; i < this.layerCount; ++i) {
            this.layers[i].unload();
            this.layers[i] = null;
        }
        this.layers = null;
        this.tilesetLayer = null;
        TileMap.bufferGraphics = null;
        TileMap.buffer = null;
    }

    public void tick() {
        for (int i = 0; i < this.layerCount; ++i) {
            this.layers[i].tick();
        }
        ++this.frame;
    }

    public void setOffset(final int x, final int y) {
        // A step of more than one tile forces a full redraw; smaller steps are handled by the
        // strip updates in drawLayers.
        if (Math.abs(x - this.offsetX) > this.tileWidth) {
            this.dirty = true;
        }
        if (Math.abs(y - this.offsetY) > this.tileHeight) {
            this.dirty = true;
        }
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     * Bounds given in either order are swapped and the top is clamped to the last layer. Each
     * layer then draws itself at the offset, without the buffer.
     */
    public void draw(final Graphics graphics, int minLayer, int maxLayer) {
        if (maxLayer < minLayer) {
            final int i = minLayer;
            minLayer = maxLayer;
            maxLayer = i;
        }
        if (minLayer >= this.layerCount) {
            return;
        }
        if (maxLayer >= this.layerCount) {
            maxLayer = this.layerCount - 1;
        }
        for (int j = minLayer; j <= maxLayer; ++j) {
            this.layers[j].draw(graphics, this.offsetX, this.offsetY);
        }
    }


    public void drawRange(final Graphics graphics, int minLayer, int maxLayer) {
        if (maxLayer < minLayer) {
            final int i = minLayer;
            minLayer = maxLayer;
            maxLayer = i;
        }
        // The buffered path needs enabled, because only an enabled map sizes and creates the
        // buffer in update.
        if (minLayer >= this.layerCount || !this.enabled) {
            return;
        }
        if (maxLayer >= this.layerCount) {
            maxLayer = this.layerCount - 1;
        }
        this.drawLayers(graphics, minLayer, maxLayer, this.offsetX, this.offsetY);
    }

    private void drawLayers(final Graphics graphics, final int minLayer, final int maxLayer, final int startX, final int startY) {
        // Inclusive tile range the view touches. For example, offsetX 40, 16-pixel tiles and view
        // 176 give columns 2..13, which is 12 columns and fits a 192-pixel buffer.
        final int col0 = startX / this.tileWidth;
        final int row0 = startY / this.tileHeight;
        final int col1 = (startX + this.viewWidth) / this.tileWidth;
        final int row1 = (startY + this.viewHeight) / this.tileHeight;
        if (this.dirty) {
            this.dirty = false;
            this.drawTiles(minLayer, maxLayer, col0, row0, col1, row1);
            this.cachedColumn = col0;
            this.cachedRow = row0;
            this.cachedEndColumn = col1;
            this.cachedEndRow = row1;
        } else {
            // redraw only the columns and rows that scrolled into view
            if (this.cachedColumn != col0 || this.cachedEndColumn != col1) {
                int startCol, endCol;
                // A range moved right, or grown at its end, gets the columns after the old end;
                // otherwise the range moved left and the columns before the old start are drawn.
                // Rows follow the same rule with the new column range, so diagonal moves are
                // covered.
                if (this.cachedColumn < col0 || this.cachedEndColumn < col1) {
                    startCol = this.cachedEndColumn + 1;
                    endCol = col1;
                } else {
                    startCol = col0;
                    endCol = this.cachedColumn - 1;
                }
                this.drawTiles(minLayer, maxLayer, startCol, row0, endCol, row1);
                this.cachedColumn = col0;
                this.cachedEndColumn = col1;
            }
            if (this.cachedRow != row0 || this.cachedEndRow != row1) {
                int startRow, endRow;
                if (this.cachedRow < row0 || this.cachedEndRow < row1) {
                    startRow = this.cachedEndRow + 1;
                    endRow = row1;
                } else {
                    startRow = row0;
                    endRow = this.cachedRow - 1;
                }
                this.drawTiles(minLayer, maxLayer, col0, startRow, col1, endRow);
                this.cachedRow = row0;
                this.cachedEndRow = row1;
            }
        }
        // The view corners are taken into buffer coordinates. If the right or bottom edge wraps
        // below the left or top, the copy is split at the wrap into two or four pieces. For
        // example, buffer 192, view 176 and startX 40 give leftX 40 and rightX 24: 152 columns
        // come from 40 and 24 from 0, drawn at screen x 152.
        final int leftX = startX % this.bufferWidth;
        final int topY = startY % this.bufferHeight;
        final int rightX = (startX + this.viewWidth) % this.bufferWidth;
        final int bottomY = (startY + this.viewHeight) % this.bufferHeight;
        graphics.setClip(0, 0, this.viewWidth, this.viewHeight);
        graphics.clipRect(0, 0, this.viewWidth, this.viewHeight);
        if (rightX > leftX) {
            if (bottomY > topY) {
                this.blit(graphics, leftX, topY, this.viewWidth, this.viewHeight, 0, 0);
            } else {
                this.blit(graphics, leftX, topY, this.viewWidth, this.viewHeight - bottomY, 0, 0);
                this.blit(graphics, leftX, 0, this.viewWidth, bottomY, 0, this.viewHeight - bottomY);
            }
        } else if (bottomY > topY) {
            this.blit(graphics, leftX, topY, this.viewWidth - rightX, this.viewHeight, 0, 0);
            this.blit(graphics, 0, topY, rightX, this.viewHeight, this.viewWidth - rightX, 0);
        } else {
            this.blit(graphics, leftX, topY, this.viewWidth - rightX, this.viewHeight - bottomY, 0, 0);
            this.blit(graphics, leftX, 0, this.viewWidth - rightX, bottomY, 0, this.viewHeight - bottomY);
            this.blit(graphics, 0, topY, rightX, this.viewHeight - bottomY, this.viewWidth - rightX, 0);
            this.blit(graphics, 0, 0, rightX, bottomY, this.viewWidth - rightX, this.viewHeight - bottomY);
        }
    }

    private void blit(final Graphics graphics, final int srcX, final int srcY, final int width, final int height, final int destX, final int destY) {
        // Draws the whole buffer shifted so that its point (srcX, srcY) lands at (destX, destY) on
        // screen.
        TileMap.bufferGraphics.setClip(destX, destY, width, height);
        TileMap.bufferGraphics.clipRect(destX, destY, width, height);
        graphics.drawImage(TileMap.buffer, destX - srcX, destY - srcY, 0);
    }

    private void drawTiles(final int minLayer, final int maxLayer, final int col0, final int row0, final int col1, final int row1) {
        // Only layers of type 2 are painted into the buffer, and rows or columns beyond the map
        // size are skipped.
        final int startX0 = col0 * this.tileWidth % this.bufferWidth;
        for (int layer = minLayer; layer <= maxLayer; ++layer) {
            if (this.layers[layer].layerType == 2) {
                for (int row = row0; row <= row1; ++row) {
                    if (row < this.rows) {
                        int x = startX0;
                        int y = row * this.tileHeight % this.bufferHeight;
                        if (y >= this.bufferHeight) {
                            y -= this.bufferHeight;
                        }
                        for (int col = col0; col <= col1; ++col) {
                            if (col < this.columns) {
                                final short tileEntry = this.layers[layer].tiles[row * this.columns + col];
                                // An entry of -1 is empty. Bits 0x4000 and 0x2000 select the flip
                                // transform, and the low 12 bits give the tile index, read
                                // row-major from the layer image. For example, a 128-wide image
                                // with 16-pixel tiles holds 8 per row, so index 19 is at (48, 32).
                                if (tileEntry != -1) {
                                    final int transform = GameCanvas.flagsToIndex((tileEntry & 0x4000) != 0, (tileEntry & 0x2000) != 0);
                                    final short tileIndex = (short)(tileEntry & 0xFFF);
                                    final int imageTilesPerRow = this.layers[layer].image.getWidth() / this.tileWidth;
                                    final int srcX = tileIndex % imageTilesPerRow * this.tileWidth;
                                    final int srcY = tileIndex / imageTilesPerRow * this.tileHeight;
                                    TileMap.bufferGraphics.setClip(x, y, this.tileWidth, this.tileHeight);
                                    TileMap.bufferGraphics.clipRect(x, y, this.tileWidth, this.tileHeight);
                                    // Untransformed tiles are drawn as the whole image, clipped to
                                    // one tile cell; flipped ones go through drawRegion.
                                    if (transform == 0) {
                                        TileMap.bufferGraphics.drawImage(this.layers[layer].image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
                                    } else {
                                        TileMap.bufferGraphics.drawRegion(this.layers[layer].image, srcX, srcY, this.tileWidth, this.tileHeight, transform, x, y, 0);
                                    }
                                }
                                x += this.tileWidth;
                                // Columns wrap around the buffer width so that they line up with
                                // the ring layout used by drawLayers.
                                if (x >= this.bufferWidth) {
                                    x -= this.bufferWidth;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
