import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One layer of a TileMap. Type 3 is the tileset layer: the picture the tiles are cut from. Type 2
 * is a tile layer: columns x rows tile entries drawn from the map's tileset through its buffer.
 */
public class TileLayer {
    public byte layerType;
    public short[] tiles;
    public Image image;
    private final TileMap map;
    private String imageName;

    public TileLayer(TileMap map) {
        this.map = map;
    }

    /** A type byte, then the tileset's image path (type 3) or the tile entries row by row (type 2). */
    public void load(DataInputStream in) throws IOException {
        layerType = in.readByte();
        if (layerType == 3) {
            imageName = in.readUTF();
        } else {
            // The map's columns and rows must be set before a tile layer loads.
            tiles = new short[map.columns * map.rows];
            for (int i = 0; i < tiles.length; ++i) {
                tiles[i] = in.readShort();
            }
        }
        // A tile layer loaded before the tileset gets no image until update is called again.
        update();
    }

    /** Takes up the image again: the tileset loads its picture, a tile layer uses the map's tileset. */
    public void update() {
        if (layerType == 3) {
            // A loaded tileset image is kept; only a cleared one is read again.
            if (image == null) {
                image = Battle.createImage(imageName);
            }
        } else if (map.tilesetLayer != null) {
            image = map.tilesetLayer.image;
        }
    }

    /** The tiles here are still: there is no frame to advance. */
    public void tick() {
    }

    /** Draws a tile layer straight to g, without the map's buffer, scrolled by x, y. */
    public void draw(Graphics g, int x, int y) {
        if (layerType != 2 || image == null) {
            return;
        }
        // Tiles per row of the tileset picture; tile n is in column n % perRow and row n / perRow.
        int perRow = image.getWidth() / map.tileWidth;
        for (int i = 0; i < tiles.length; ++i) {
            // -1 is an empty cell.
            if (tiles[i] != -1) {
                // The low 12 bits give the tile index. Bits 14 and 13 go to flagsToIndex as the
                // transform.
                int tile = tiles[i] & 0xFFF;
                int transform = GameCanvas.flagsToIndex((tiles[i] & 0x4000) != 0, (tiles[i] & 0x2000) != 0);
                // Cell i is in column i % columns and row i / columns, shifted back by the scroll.
                // Anchor 20 is TOP | LEFT.
                g.drawRegion(image, tile % perRow * map.tileWidth, tile / perRow * map.tileHeight, map.tileWidth, map.tileHeight, transform, i % map.columns * map.tileWidth - x, i / map.columns * map.tileHeight - y, 20);
            }
        }
    }

    public void releaseBuffers() {
        // The tiles are kept, so update can take the image up again; a tileset layer reloads its
        // picture from the path.
        image = null;
    }

    public void unload() {
        image = null;
        tiles = null;
    }
}
