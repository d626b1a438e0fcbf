/*
 * Reads a binary sprite resource into a SpriteData in one pass. The file holds fixed sections of
 * frame, record, tile, offset, delay, index and anchor tables, each preceded by its count and read
 * big-endian through DataInputStream. While reading tiles it also loads images, either once per
 * group through the ImageLoaderBase or once per tile when forceRGB is set, with flags gathered
 * from the frame records that use that group or tile. On a read error the stream is closed and the
 * exception propagates.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class SpriteLoader {

    public static SpriteData loadSprite(String filename, boolean forceRGB,
                                        ImageLoader loader, ImageLoaderBase imageBase) throws IOException {

        // check for NULL image loader.
        if (loader == null) {
            throw new IllegalArgumentException("Image Loader cannot be null");
        }

        // create a new SpriteData object that will hold all sprite data
        SpriteData spriteData = new SpriteData(forceRGB);

        // open the file and associate with an input stream
        DataInputStream inputStream = new DataInputStream(new String().getClass().getResourceAsStream(filename));

        short frameX[];
        short frameY[];
        short frameRecords[];
        short frameRanges[];
        short tileRects[];
        short groupFirstTiles[];
        int offsetsX[];
        int offsetsY[];
        int delays[];
        int indices[];
        short anchorPoints[];

        try {
            // the format version and the sprite name are read but not used
            inputStream.readShort();
            inputStream.readUTF();

            // pairCount is a signed byte, so this section holds at most 127 pairs of shorts.
            byte pairCount = inputStream.readByte();
            frameX = new short[pairCount << 1];
            for (int i = 0; i < pairCount; i++) {
                frameX[2 * i] = inputStream.readShort();
                frameX[(2 * i) + 1] = inputStream.readShort();
            }

            short frameCoordsSize = inputStream.readShort();
            // Each entry holds four values: a short, a byte widened to short, and two shorts.
            frameY = new short[frameCoordsSize * 4];
            for (int i = 0; i < frameCoordsSize; i++) {
                frameY[(4 * i)] = inputStream.readShort();
                frameY[(4 * i) + 1] = inputStream.readByte();
                frameY[(4 * i) + 2] = inputStream.readShort();
                frameY[(4 * i) + 3] = inputStream.readShort();
            }

            // four values per frame entry
            short numRecordValues = inputStream.readShort();
            // Every frame below must fit inside the numRecordValues slots, at four values per
            // record.
            int numRecords = numRecordValues >> 2;
            frameRecords = new short[numRecordValues];
            short numFrames = inputStream.readShort();
            short recordIndex = 0;
            // For each frame this holds the first and last index into frameRecords; e.g. frames of
            // 2 and 1 records give (0,7) and (8,11). An empty frame stores a last index one below
            // its first.
            frameRanges = new short[numFrames << 1];
            for (int i = 0; i < numFrames; i++) {
                frameRanges[(2 * i)] = recordIndex;

                short numFrameRecords = inputStream.readShort();
                for (int k = 0; k < numFrameRecords; k++) {
                    // Each record is three shorts followed by a flags byte; the image loading
                    // below reads slot 0 as a tile number and slot 3 as flags.
                    frameRecords[recordIndex++] = inputStream.readShort();
                    frameRecords[recordIndex++] = inputStream.readShort();
                    frameRecords[recordIndex++] = inputStream.readShort();
                    frameRecords[recordIndex++] = inputStream.readByte();
                }
                frameRanges[(2 * i) + 1] = (short) (recordIndex - 1);
            }

            short numTiles = inputStream.readShort();
            byte numGroups = inputStream.readByte();

            // Four shorts per tile (x, y, width, height), in one array covering all groups in
            // group order.
            tileRects = new short[numTiles << 2];
            short tileIndex = 0;
            groupFirstTiles = new short[numGroups];
            short firstTile = 0;

            for (int group = 0; group < numGroups; group++) {
                // groupFirstTiles gives the global index of a group's first tile; a record's tile
                // number minus this gives the tile's index within its group.
                groupFirstTiles[group] = firstTile;
                short groupTiles = inputStream.readShort();

                Image tileImages[][] = new Image[groupTiles][];
                for (int tile = 0; tile < groupTiles; tile++) {
                    short tileX = tileRects[tileIndex++] = inputStream.readShort();
                    short tileY = tileRects[tileIndex++] = inputStream.readShort();
                    short tileWidth = tileRects[tileIndex++] = inputStream.readShort();
                    short tileHeight = tileRects[tileIndex++] = inputStream.readShort();

                    // with forceRGB the images are loaded per tile
                    if (forceRGB) {
                        byte groupFlags = 0;
                        for (int k = 0; k < numRecords; k++) {
                            int l = k << 2;
                            short recordTile = frameRecords[l];
                            short recordFlags = frameRecords[l + 3];
                            // Flags layout as decoded here: bits 3 to 7 give the group, a set bit
                            // 0 leaves the record out, and bits 1 and 2 are ORed into the flags.
                            // For example, flags 0x1A give group 3 with bit 0 clear, and 0x1A & 7
                            // = 2, which becomes 1 after the shift below.
                            byte recordGroup = (byte) ((recordFlags & 0xf8) >> 3);
                            if (recordTile - groupFirstTiles[recordGroup] == tile && (recordFlags & 1) == 0 && recordGroup == group) {
                                groupFlags |= recordFlags & 7;
                            }
                        }

                        // The tile's rectangle goes to the loader, and the returned array becomes
                        // that tile's row in tileImages.
                        tileImages[tile] = loader.loadImages(filename, group, tileX, tileY, tileWidth, tileHeight, groupFlags >> 1);
                    }
                }

                firstTile += groupTiles;

                // without forceRGB one image entry is loaded for the whole group
                if (!forceRGB) {
                    byte groupFlags = 0;
                    for (int k = 0; k < numRecords; k++) {
                        short recordFlags = frameRecords[(k << 2) + 3];
                        // Same decoding as the per-tile case, but over the whole group and without
                        // looking at the tile number.
                        if ((recordFlags & 1) == 0 && (recordFlags & 0xf8) >> 3 == group) {
                            groupFlags |= recordFlags & 7;
                        }
                    }

                    // entries gains exactly one element per group, in group order: an Image[]
                    // here, or an Image[][] with one row per tile under forceRGB, so entry i
                    // belongs to group i.
                    spriteData.entries.addElement(loader.loadImages(filename, group, groupFlags >> 1, imageBase));

                } else {
                    spriteData.entries.addElement(tileImages);
                }
            }

            short offsetsXSize = inputStream.readShort();
            // Five ints per entry: four shorts widened to int, then a full int.
            offsetsX = new int[offsetsXSize * 5];
            for (int i = 0; i < offsetsXSize; i++) {
                offsetsX[(5 * i)] = inputStream.readShort();
                offsetsX[(5 * i) + 1] = inputStream.readShort();
                offsetsX[(5 * i) + 2] = inputStream.readShort();
                offsetsX[(5 * i) + 3] = inputStream.readShort();
                offsetsX[(5 * i) + 4] = inputStream.readInt();
            }

            short offsetsYSize = inputStream.readShort();
            // Three ints per entry: two shorts and then an int; delays below uses the same layout.
            offsetsY = new int[offsetsYSize * 3];
            for (int i = 0; i < offsetsYSize; i++) {
                offsetsY[(3 * i)] = inputStream.readShort();
                offsetsY[(3 * i) + 1] = inputStream.readShort();
                offsetsY[(3 * i) + 2] = inputStream.readInt();
            }

            short delaysSize = inputStream.readShort();
            delays = new int[delaysSize * 3];
            for (int i = 0; i < delaysSize; i++) {
                delays[(3 * i)] = inputStream.readShort();
                delays[(3 * i) + 1] = inputStream.readShort();
                delays[(3 * i) + 2] = inputStream.readInt();
            }

            short indicesSize = inputStream.readShort();
            indices = new int[indicesSize * 5];
            for (int i = 0; i < indicesSize; i++) {
                indices[(5 * i)] = inputStream.readShort();
                indices[(5 * i) + 1] = inputStream.readShort();
                indices[(5 * i) + 2] = inputStream.readShort();
                indices[(5 * i) + 3] = inputStream.readShort();
                indices[(5 * i) + 4] = inputStream.readInt();
            }

            short numAnchorPoints = inputStream.readShort();
            anchorPoints = new short[numAnchorPoints << 1];
            for (int i = 0; i < numAnchorPoints; i++) {
                anchorPoints[(2 * i)] = inputStream.readShort();
                anchorPoints[(2 * i) + 1] = inputStream.readShort();
            }

        } finally {

            // close the input stream
            if (inputStream != null) {
                inputStream.close();
            }
        }
        // Reached only when every section was read, so the returned SpriteData never holds a
        // partly read table.
        spriteData.frameX = frameX;
        spriteData.frameY = frameY;
        spriteData.frameRanges = frameRanges;
        spriteData.frameRecords = frameRecords;
        spriteData.tileRects = tileRects;
        spriteData.offsetsX = offsetsX;
        spriteData.offsetsY = offsetsY;
        spriteData.delays = delays;
        spriteData.indices = indices;
        spriteData.anchorPoints = anchorPoints;
        spriteData.groupFirstTiles = groupFirstTiles;
        return spriteData;
    }
}
