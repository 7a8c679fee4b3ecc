/*
 * Loads a packed sprite file into flat arrays of crop rectangles, part placements and animation
 * segment lists, then draws one segment of an animation per call. load parses the file once
 * through ResourceImage and then releases the reader. loadImages must follow to fill sourceImages
 * from the stored image names, and buildImages may then cut every crop record into its own Image.
 * drawFrame reads the same tables either way: it uses the cut images when cropped is set and cuts
 * regions from the source images on the fly otherwise. The mirrored flag is shared by building and
 * drawing, and it flips both the transform and the x offsets.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationSprite {
    public ResourceImage reader;
    /**
     * Six entries per crop record, read as source image index, x, y, width, height and transform;
     * record k starts at k * 6.
     */
    public short[] cropRects;
    /**
     * Indexed by the segment id taken from frameIndexes: frameStarts gives the first part group of
     * that segment, and frameCounts gives how many consecutive groups are drawn.
     */
    public short[] frameStarts;
    public short[] frameCounts;
    /**
     * Two entries per part group, the x and y offset from the draw point; partImageIndex gives the
     * crop record each group shows.
     */
    public short[] partOffsets;
    public byte[] partImageIndex;
    public byte[] frameFlags;
    public short[] frameTimes;
    public short[] partRects;
    public byte[] frameBlends;
    public byte[] frameIndexes;
    /**
     * Per animation: frameOffsets is where its segment ids start in frameIndexes, and frameLengths
     * is how many segments it has.
     */
    public short[] frameLengths;
    public short[] frameOffsets;
    public Image[] sourceImages;
    public String[] imageNames;
    public byte imageCount;
    /**
     * When set, buildImages and drawFrame toggle the mirror bit of each transform, and drawFrame
     * negates x offsets and anchors on the right.
     */
    public boolean mirrored;
    public String fileName;
    public Image[] cropImages;
    /**
     * Set by buildImages; switches drawFrame from drawRegion on source images to the cut
     * cropImages.
     */
    public boolean cropped;

    public final void load(String path) {
        this.reader = new ResourceImage(path);
        parseData();
        this.fileName = path;
    }

    private void parseData() {
        // The file starts with a block count. Each block carries a one-byte tag and a short
        // length, and unknown tags are skipped by that length. The frame, part and index blocks
        // consume their own bytes instead, so their content must match the stated length or every
        // later block is read from the wrong offset.
        byte b = this.reader.readByte();
        for (byte b2 = (byte) 0; b2 < b; b2 = (byte) (b2 + 1)) {
            byte readByte = this.reader.readByte();
            short readShort = this.reader.readShort();
            switch (readByte) {
                case -96:
                    readStrings(readShort);
                    break;
                case -95:
                    readFrames();
                    break;
                case -94:
                    readParts();
                    break;
                case -93:
                    readIndex();
                    break;
                default:
                    this.reader.skip(readShort);
                    break;
            }
        }
        // Parsing is done, so the reader is reset and dropped; the sprite keeps only the arrays.
        this.reader.reset();
        this.reader = null;
    }

    private void readFrames() {
        // The record count is multiplied by six up front, so a count of 2 gives a 12-entry array.
        // The next flag byte sets the coordinate size: when it is 1, x and y (slots 1 and 2 of
        // each record) are read as signed shorts. Otherwise every slot, x and y included, is one
        // unsigned byte from 0 to 255.
        int readShort = this.reader.readShort() * 6;
        byte readByte = this.reader.readByte();
        this.cropRects = new short[readShort];
        for (short s = (short) 0; s < readShort; s = (short) (s + 1)) {
            if (s % 6 == 1 || s % 6 == 2) {
                if (readByte == (byte) 1) {
                    this.cropRects[s] = this.reader.readShort();
                } else {
                    this.cropRects[s] = (short) (this.reader.readByte() & 255);
                }
            } else {
                this.cropRects[s] = (short) (this.reader.readByte() & 255);
            }
        }
    }

    private void readParts() {
        // Three tables follow one another, each preceded by its own short count: segment entries,
        // then part groups, then rectangles.
        short readShort = this.reader.readShort();
        this.frameStarts = new short[readShort];
        this.frameCounts = new short[readShort];
        this.frameTimes = new short[readShort];
        this.frameFlags = new byte[readShort];
        for (int i = 0; i < readShort; i++) {
            this.frameStarts[i] = this.reader.readShort();
            this.frameCounts[i] = (short) (this.reader.readByte() & 255);
            this.frameTimes[i] = this.reader.readShort();
            this.frameFlags[i] = this.reader.readByte();
        }
        readShort = this.reader.readShort();
        // Shifting by one doubles the count for the x,y pairs, so group i uses slots 2i and 2i+1.
        this.partOffsets = new short[(readShort << 1)];
        this.partImageIndex = new byte[readShort];
        for (int i = 0; i < readShort; i++) {
            this.partOffsets[(i << 1) + 0] = this.reader.readShort();
            this.partOffsets[(i << 1) + 1] = this.reader.readShort();
            this.partImageIndex[i] = this.reader.readByte();
        }

        readShort = this.reader.readShort();
        // Four slots per rectangle, two signed shorts followed by two unsigned bytes, plus one
        // byte per rectangle in frameBlends.
        this.partRects = new short[(readShort << 2)];
        this.frameBlends = new byte[readShort];
        for (int i = 0; i < readShort; i++) {
            this.partRects[(i << 2) + 0] = this.reader.readShort();
            this.partRects[(i << 2) + 1] = this.reader.readShort();
            this.partRects[(i << 2) + 2] = (short) (this.reader.readByte() & 255);
            this.partRects[(i << 2) + 3] = (short) (this.reader.readByte() & 255);
            this.frameBlends[i] = this.reader.readByte();
        }
    }

    private void readIndex() {
        // Animations come first as start offset and segment count pairs, followed by one flat list
        // of segment ids that those offsets point into.
        short readShort = this.reader.readShort();
        this.frameOffsets = new short[readShort];
        this.frameLengths = new short[readShort];
        for (int i = 0; i < readShort; i++) {
            this.frameOffsets[i] = this.reader.readShort();
            this.frameLengths[i] = this.reader.readShort();
        }
        readShort = this.reader.readShort();
        this.frameIndexes = new byte[readShort];
        for (int i = 0; i < readShort; i++) {
            this.frameIndexes[i] = this.reader.readByte();
        }
    }

    private void readStrings(short size) {
        DataInputStream dis;
        ByteArrayInputStream bais;
        // Names are parsed through a separate stream over this block's bytes; the reader then
        // skips the block.
        bais = new ByteArrayInputStream(this.reader.data, this.reader.position, size);
        dis = new DataInputStream(bais);
        try {
            // A single signed byte holds the name count. sourceImages is sized to that count here
            // so loadImages can fill it, and each name is a length-prefixed modified UTF-8 string
            // as DataInputStream reads it.
            byte count = dis.readByte();
            this.imageCount = count;
            this.imageNames = new String[count];
            this.sourceImages = new Image[count];
            for (byte i = 0; i < count; i++) {
                String name = dis.readUTF();
                this.imageNames[i] = name;
            }
            bais.close();
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reader skips by the block length even if reading failed, which keeps the outer loop
        // aligned with the next block.
        this.reader.skip(size);
    }

    public final void loadImages(String dir) {
        // Each name is appended to dir exactly as it is, so dir needs its trailing separator; dir
        // "/a/" and name "b.png" give "/a/b.png".
        for (int i = 0; i < this.imageCount; i++) {
            this.sourceImages[i] = ResourceLoader.loadImage(new StringBuffer().append(dir).append(this.imageNames[i]).toString());
        }
    }

    public final void buildImages() {
        System.out.println(new StringBuffer().append("切割精灵图片:").append(this.fileName).toString());
        // Before one Image per crop record is allocated, garbage collection is requested and the
        // thread pauses 20 ms.
        int count = this.cropRects.length / 6;
        System.gc();
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.cropImages = new Image[count];
        for (short i = 1; i < count; i++) {
            int baseIndex = i * 6;
            try {
                if (this.mirrored) {
                    // A mirrored copy bakes the flip into the image, with XOR 2 toggling the
                    // mirror bit of the MIDP transform, so drawFrame only has to anchor it on the
                    // right.
                    this.cropImages[i] = Image.createImage(this.sourceImages[this.cropRects[baseIndex + 0]], this.cropRects[baseIndex + 1], this.cropRects[baseIndex + 2], this.cropRects[baseIndex + 3], this.cropRects[baseIndex + 4], this.cropRects[baseIndex + 5] ^ 2);
                } else {
                    this.cropImages[i] = Image.createImage(this.sourceImages[this.cropRects[baseIndex + 0]], this.cropRects[baseIndex + 1], this.cropRects[baseIndex + 2], this.cropRects[baseIndex + 3], this.cropRects[baseIndex + 4], this.cropRects[baseIndex + 5]);
                }
            } catch (Exception e) {
                // A failed cut prints the file, the image name and the rectangle, leaves that slot
                // null, and lets the remaining records still be cut.
                System.out.println(new StringBuffer().append("动画预切割图块出错，出错动画文件：").append(this.fileName).toString());
                System.out.println(new StringBuffer().append("图块文件名：").append(this.imageNames[this.cropRects[baseIndex + 0]]).toString());
                System.out.println(new StringBuffer().append("错误切割范围：x=").append(this.cropRects[baseIndex + 1]).append(",y=").append(this.cropRects[baseIndex + 2]).append(",w=").append(this.cropRects[baseIndex + 3]).append(",h=").append(this.cropRects[baseIndex + 4]).toString());
            }
        }
        this.cropped = true;
    }

    public final int drawFrame(Graphics g, int animIndex, int segIndex, int x, int y) {
        // Returns the next segment index to pass back in, or -1 when animIndex is out of range or
        // the animation's last segment was just drawn. A segment position past the end of
        // frameIndexes returns 0 without drawing. For example, with frameOffsets[2] = 10 and
        // frameLengths[2] = 3, a call with segIndex 2 draws the segment id at frameIndexes[12] and
        // returns -1.
        if (animIndex < this.frameOffsets.length) {
            if (this.frameOffsets[animIndex] + segIndex >= this.frameIndexes.length) {
                return 0;
            }
            // Masking reads the id as unsigned, so ids up to 255 are usable.
            int segId = this.frameIndexes[this.frameOffsets[animIndex] + segIndex] & 255;
            for (int i = 0; i < this.frameCounts[segId]; i++) {
                int j = 0;
                int wX = 0;
                int wY = 0;
                int groupId = this.frameStarts[segId] + i;
                if (this.mirrored) {
                    // Mirroring reflects the offset around x and draws with a right anchor. A part
                    // at offset 12 drawn at x 100 then ends with its right edge at 88 instead of
                    // starting at 112.
                    wX = (-this.partOffsets[(groupId << 1) + 0]) + x;
                    wY = this.partOffsets[(groupId << 1) + 1] + y;
                } else {
                    wX = this.partOffsets[(groupId << 1) + 0] + x;
                    wY = this.partOffsets[(groupId << 1) + 1] + y;
                }
                if (this.cropped) {
                    j = this.partImageIndex[groupId] & 255;
                    if (this.mirrored) {
                        g.drawImage(this.cropImages[j], wX, wY, Graphics.TOP | Graphics.RIGHT);
                    } else if (this.cropImages != null) {
                        g.drawImage(this.cropImages[j], wX, wY, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    // Without cut images, the crop record index is scaled by six to reach its
                    // slots in cropRects.
                    j = (this.partImageIndex[groupId] & 255) * 6;
                    if (this.mirrored) {
                        g.drawRegion(this.sourceImages[this.cropRects[j + 0]], this.cropRects[j + 1], this.cropRects[j + 2], this.cropRects[j + 3], this.cropRects[j + 4], this.cropRects[j + 5] ^ 2, wX, wY, Graphics.TOP | Graphics.RIGHT);
                    } else {
                        g.drawRegion(this.sourceImages[this.cropRects[j + 0]], this.cropRects[j + 1], this.cropRects[j + 2], this.cropRects[j + 3], this.cropRects[j + 4], this.cropRects[j + 5], wX, wY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            segIndex++;
            if (segIndex >= this.frameLengths[animIndex]) {
                return -1;
            }
            return segIndex;
        }
        return -1;
    }
}
