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
        short frameWidths[];
        short frameInfo2[];
        short frameInfoFrameIndices[];
        short frameInfoWidthArray[];
        int offsetsX[];
        int offsetsY[];
        int delays[];
        int indices[];
        short frameInfo1[];

        try {
            // the format version and the sprite name are read but not used
            inputStream.readShort();
            inputStream.readUTF();

            // The count is a signed byte; any value above 127 gives a negative array size and
            // throws.
            byte pairCount = inputStream.readByte();
            // Two shorts per entry.
            frameX = new short[pairCount << 1];
            for (int i = 0; i < pairCount; i++) {
                frameX[2 * i] = inputStream.readShort();
                frameX[(2 * i) + 1] = inputStream.readShort();
            }

            short frameCoordsSize = inputStream.readShort();
            // Four values per record: a short, a byte widened to short, then two shorts.
            frameY = new short[frameCoordsSize * 4];
            for (int i = 0; i < frameCoordsSize; i++) {
                frameY[(4 * i)] = inputStream.readShort();
                frameY[(4 * i) + 1] = (short) inputStream.readByte();
                frameY[(4 * i) + 2] = inputStream.readShort();
                frameY[(4 * i) + 3] = inputStream.readShort();
            }

            // four values per frame entry
            short numFrameValues = inputStream.readShort();
            // Every group below must fit inside the numFrameValues slots, at four values per
            // record.
            int numFrames = numFrameValues >> 2;
            frameWidths = new short[numFrameValues];
            short frameInfoSize = inputStream.readShort();
            short frameCoordSize = 0;
            // For each group this holds the first and last index into frameWidths; e.g. groups of
            // 2 and 1 records give (0,7) and (8,11). An empty group stores a last index one below
            // its first.
            frameInfo2 = new short[frameInfoSize << 1];
            for (int i = 0; i < frameInfoSize; i++) {
                frameInfo2[(2 * i)] = frameCoordSize;

                short numberFrameCoordinates = inputStream.readShort();
                for (int k = 0; k < numberFrameCoordinates; k++) {
                    frameWidths[frameCoordSize++] = inputStream.readShort();
                    frameWidths[frameCoordSize++] = inputStream.readShort();
                    frameWidths[frameCoordSize++] = inputStream.readShort();
                    frameWidths[frameCoordSize++] = (short) inputStream.readByte();
                }
                frameInfo2[(2 * i) + 1] = (short) (frameCoordSize - 1);
            }

            short frameInfoNumTilesIndex = inputStream.readShort();
            byte frameRawDataSize = inputStream.readByte();

            // Four shorts per tile; the header count must cover the tiles of all groups together.
            frameInfoFrameIndices = new short[frameInfoNumTilesIndex << 2];
            short tileIndex = 0;
            frameInfoWidthArray = new short[frameRawDataSize];
            short frameInfoWidthNumTilesIndex = 0;

            for (int frameDataIndex = 0; frameDataIndex < frameRawDataSize; frameDataIndex++) {
                // The group's first tile in the running tile numbering; e.g. groups of 3 and 2
                // tiles start at 0 and 3.
                frameInfoWidthArray[frameDataIndex] = frameInfoWidthNumTilesIndex;
                short frameDataSize = inputStream.readShort();

                Image frameDataImages[][] = new Image[frameDataSize][];
                for (int x = 0; x < frameDataSize; x++) {
                    short rx = frameInfoFrameIndices[tileIndex++] = inputStream.readShort();
                    short ry = frameInfoFrameIndices[tileIndex++] = inputStream.readShort();
                    short framegroupWidth = frameInfoFrameIndices[tileIndex++] = inputStream.readShort();
                    short framegroupHeight = frameInfoFrameIndices[tileIndex++] = inputStream.readShort();

                    // with forceRGB the images are loaded per tile
                    if (forceRGB) {
                        byte frameDataIndices = 0;
                        for (int k = 0; k < numFrames; k++) {
                            int l = k << 2;
                            short pid = frameWidths[l];
                            short pvt = frameWidths[l + 3];
                            // Bits 3-7 of the fourth record value select the group. Records with
                            // bit 0 set are ignored; bits 1-2 of the rest are ORed, and the later
                            // shift reduces them to 0-3.
                            byte pgid = (byte) ((pvt & 0xf8) >> 3);
                            // The record's first value, taken relative to the group's first tile,
                            // must equal this tile.
                            if (pid - frameInfoWidthArray[pgid] == x && (pvt & 1) == 0 && pgid == frameDataIndex) {
                                frameDataIndices |= (byte) (pvt & 7);
                            }
                        }

                        frameDataImages[x] = loader.loadImages(filename, frameDataIndex, rx, ry, framegroupWidth, framegroupHeight, (byte) (frameDataIndices >> 1));
                    }
                }

                // Advanced only after the whole group, so the next group starts numbering after
                // this one.
                frameInfoWidthNumTilesIndex += frameDataSize;

                // without forceRGB one image entry is loaded for the whole group
                if (!forceRGB) {
                    byte frameDataIndices = 0;
                    for (int k = 0; k < numFrames; k++) {
                        short pvt = frameWidths[(k << 2) + 3];
                        if ((pvt & 1) == 0 && (byte) ((pvt & 0xf8) >> 3) == frameDataIndex) {
                            frameDataIndices |= (byte) (pvt & 7);
                        }
                    }

                    // Each branch adds exactly one element per group, so the index into entries
                    // equals the group number.
                    spriteData.entries.addElement(loader.loadImages(filename, frameDataIndex, frameDataIndices >> 1, imageBase));

                } else {
                    spriteData.entries.addElement(frameDataImages);
                }
            }

            short offsetsXSize = inputStream.readShort();
            // Five ints per record: four shorts followed by an int.
            offsetsX = new int[offsetsXSize * 5];
            for (int i = 0; i < offsetsXSize; i++) {
                offsetsX[(5 * i)] = inputStream.readShort();
                offsetsX[(5 * i) + 1] = inputStream.readShort();
                offsetsX[(5 * i) + 2] = inputStream.readShort();
                offsetsX[(5 * i) + 3] = inputStream.readShort();
                offsetsX[(5 * i) + 4] = inputStream.readInt();
            }

            short offsetsYSize = inputStream.readShort();
            // Three ints per record: two shorts followed by an int.
            offsetsY = new int[offsetsYSize * 3];
            for (int i = 0; i < offsetsYSize; i++) {
                offsetsY[(3 * i)] = inputStream.readShort();
                offsetsY[(3 * i) + 1] = inputStream.readShort();
                offsetsY[(3 * i) + 2] = inputStream.readInt();
            }

            short delaysSize = inputStream.readShort();
            // Same three-value layout as the previous section.
            delays = new int[delaysSize * 3];
            for (int i = 0; i < delaysSize; i++) {
                delays[(3 * i)] = inputStream.readShort();
                delays[(3 * i) + 1] = inputStream.readShort();
                delays[(3 * i) + 2] = inputStream.readInt();
            }

            short indicesSize = inputStream.readShort();
            // Same five-value layout as the first int section.
            indices = new int[indicesSize * 5];
            for (int i = 0; i < indicesSize; i++) {
                indices[(5 * i)] = inputStream.readShort();
                indices[(5 * i) + 1] = inputStream.readShort();
                indices[(5 * i) + 2] = inputStream.readShort();
                indices[(5 * i) + 3] = inputStream.readShort();
                indices[(5 * i) + 4] = inputStream.readInt();
            }

            short numberAnchorPointsPerFrame = inputStream.readShort();
            // Two shorts per entry.
            frameInfo1 = new short[numberAnchorPointsPerFrame << 1];
            for (int i = 0; i < numberAnchorPointsPerFrame; i++) {
                frameInfo1[(2 * i)] = inputStream.readShort();
                frameInfo1[(2 * i) + 1] = inputStream.readShort();
            }

        } catch (Exception exp) {
            throw exp;
        } finally {

            // close the input stream
            if (inputStream != null) {
                inputStream.close();
            }
        }
        // The fields are set only after the whole file has been read, so any failed read returns
        // no SpriteData.
        spriteData.frameX = frameX;
        spriteData.frameY = frameY;
        spriteData.flags = frameInfo2;
        spriteData.frameWidth = frameWidths;
        spriteData.frameHeight = frameInfoFrameIndices;
        spriteData.offsetsX = offsetsX;
        spriteData.offsetsY = offsetsY;
        spriteData.delays = delays;
        spriteData.indices = indices;
        spriteData.xRefs = frameInfo1;
        spriteData.yRefs = frameInfoWidthArray;
        return spriteData;
    }
}
