/*
 * Turns an MNG byte array into a list of Android bitmaps and a matching list of frame delays. The
 * constructor checks the leading signature and then reads length, type, payload and CRC chunks
 * until the stream ends. Header and control chunks fill per-frame arrays at the slot given by
 * frameMax. Each IHDR-to-IEND run is rebuilt as a standalone PNG, with any stored global palette
 * or transparency spliced in, and decoded into imgFrame. After reading, at most FRAME_MAX_LIMIT
 * frames are drawn at the MHDR size, scaled by scaledDensity, and their tick delays are converted
 * to milliseconds.
 */
package com.zennotix.msb.android.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

class MngDecoder {
	/**
	 * Compared byte by byte with the first eight input bytes in both isCheckFormat and decode.
	 */
	private static final byte[] SIGN_MNG = { -118, 77, 78, 71, 13, 10, 26, 10 };
	/**
	 * Prefixed to every rebuilt image stream so BitmapFactory sees a complete PNG.
	 */
	private static final byte[] SIGN_PNG = { -119, 80, 78, 71, 13, 10, 26, 10 };
	/**
	 * Holds the image being rebuilt from IHDR until IEND. It is null outside that span, which is
	 * how PLTE and tRNS tell a global chunk from one that belongs to the image.
	 */
	private ByteArrayOutputStream baosPngImage = null;
	/**
	 * Raw bytes of a PLTE chunk seen outside an image, kept for copying into later images;
	 * isOutPLTE records whether the current image already has one.
	 */
	private ByteArrayOutputStream baosPLTE = null;
	private boolean isOutPLTE = false;
	private ByteArrayOutputStream baostRNS = null;
	private boolean isOuttRNS = false;
	private float scaledDensity;
	/**
	 * Set from MHDR; unless its low two bits are both set, decodeChunk stops decoding.
	 */
	private int simplicityProfile;
	private boolean isAnimation;
	/**
	 * Cleared only by a TERM chunk, after which getRepeatLimit returns iterationMax.
	 */
	private boolean isIterationInfinity;

	private static final int FRAME_MAX_LIMIT = 20;
	private static final int APPROVE_PROFILE = 3;

    /**
     * Marks unset per-frame slots and is returned by getRepeatLimit for endless repetition.
     */
    static final int INFINITY = -1;

	private int frameW = 0;
	private int frameH = 0;
	private int ticks = 0;
	private int iterationMax = 0;
	/**
	 * Counts finished frames and is also the slot that FRAM and DEFI write into, so their values
	 * apply to the next image to reach IEND.
	 */
	private int frameMax = 0;
	/**
	 * A value above -1 fills each frame with that colour before it is drawn.
	 */
	private int bgColor = -1;
	private ArrayList<Float> imgDelay;
	private ArrayList<Bitmap> imgBitmap;
	private BitmapDrawable[] imgFrame = new BitmapDrawable[FRAME_MAX_LIMIT];
	private int delay[] = new int[FRAME_MAX_LIMIT];
	/**
	 * Delay from TERM; paramCorrection puts it on the last frame.
	 */
	private int lastDelay = -1;
	private int[] offX = new int[FRAME_MAX_LIMIT];
	private int[] offY = new int[FRAME_MAX_LIMIT];
	private int[] framingMode = new int[FRAME_MAX_LIMIT];



	/**
	 * Marks every slot unset, so paramCorrection can tell given values from missing ones and
	 * createDelay knows where to stop.
	 */
	private MngDecoder(){

        for (int i = 0; i < FRAME_MAX_LIMIT; i++) {
			delay[i] = INFINITY;
			offX[i] = INFINITY;
			offY[i] = INFINITY;
			framingMode[i] = INFINITY;
		}

		isIterationInfinity = true;
		isAnimation = false;

	}

	/**
	 * Throws on null data or on a failed decode, after dropping the frames. When isAnimation is
	 * false, only the first frame is kept.
	 */
	MngDecoder(byte[] data, float scaledDensity, boolean isAnimation) throws Exception {
		this();
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		this.scaledDensity = scaledDensity;
		this.isAnimation = isAnimation;

		try {
			if (data == null) {
				throw new Exception();
			}

			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			if (!decode(dis)){
				throw new Exception();
			}
		} catch (Exception e) {
			dispose();
			throw e;
		} finally {
			try {
				if (dis != null){
					dis.close();
				}
				if (bais != null){
					bais.close();
				}

				System.gc();

			} catch (IOException e) {
			}
		}
	}

	/**
	 * Checks the signature only, so a true result does not mean the constructor will succeed.
	 */
	static boolean isCheckFormat(byte[] data){
		if (data == null || data.length < SIGN_MNG.length){
			return false;
		}

		for (int i = 0; i < SIGN_MNG.length; i++){
			if (SIGN_MNG[i] != data[i]){
				return false;
			}
		}

		return true;
	}

	/**
	 * Throws instead of returning an empty list, for example when no IEND produced a frame.
	 */
	ArrayList<Bitmap> getBitmaps() throws Exception{
		if (imgBitmap == null || imgBitmap.size() <= 0){
			throw new Exception();
		}
		return imgBitmap;
	}

    Bitmap getBitmap() throws Exception{
	    if (imgBitmap == null || imgBitmap.size() <= 0){
		    throw new Exception();
	    }
	    return imgBitmap.get(0);
    }

	ArrayList<Float> getDelay() throws Exception{
		if (imgDelay == null || imgDelay.size() <= 0){
			throw new Exception();
		}
		return imgDelay;
	}

	int getRepeatLimit(){
		if (isIterationInfinity){
			return INFINITY;
		}else {
			return iterationMax;
		}
	}

	/**
	 * Converts tick counts using ticks per second from MHDR: 5 ticks at 10 ticks/s gives 5*1000/10
	 * = 500 ms. The integer division happens before the float cast, so 1 tick at 3 ticks/s gives
	 * 333.0. Stops at the first unset slot.
	 */
	private void createDelay(){
		if (delay == null){
			return;
		}

		imgDelay = new ArrayList<Float>();

		for (int i = 0; i < delay.length; i++){
			if (delay[i] == INFINITY){
				break;
			}

			imgDelay.add((float)(delay[i] * 1000 / ticks));
		}

	}

	/**
	 * Each frame up to the first null is stretched over a frameW by frameH ARGB canvas and then
	 * scaled. For example, 100x50 at density 1.5 gives 150x75, with the (int) casts truncating.
	 */
	private void createBitmap(){
		if (imgFrame == null){
			return;
		}

		imgBitmap = new ArrayList<Bitmap>();

		for (int i = 0; i < imgFrame.length; i++){

			if (imgFrame[i] == null){
				break;
			}

			Bitmap bitmap = Bitmap.createBitmap(frameW, frameH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

            if (bgColor > INFINITY) {
                Paint paint = new Paint();
				paint.setColor(bgColor);
				canvas.drawRect(0, 0, frameW, frameH, paint);
			}

			imgFrame[i].setBounds(0, 0, frameW, frameH);
			imgFrame[i].draw(canvas);
			bitmap = Bitmap.createScaledBitmap(bitmap, (int)(frameW * scaledDensity), (int)(frameH * scaledDensity), true);
			imgBitmap.add(bitmap);

		}
	}

	/**
	 * Leaves imgFrame null, so a later createBitmap produces nothing.
	 */
	private void dispose(){
		if (imgFrame != null){
			for (int i = 0; i < imgFrame.length; i++){
				imgFrame[i] = null;
			}
			imgFrame = null;
		}

		System.gc();
	}

	/**
	 * Keeps only the frame at index. An index outside the array drops the whole array. With
	 * dispose(0), createBitmap stops at the null in slot 1 and yields a single bitmap.
	 */
	private void dispose(int index){
		if (imgFrame != null){

			boolean flag = false;
			for (int i = 0; i < imgFrame.length; i++){
				if (i == index){
					flag = true;
					continue;
				}

				imgFrame[i] = null;
			}

			if (!flag){
				imgFrame = null;
			}
		}
	}


	/**
	 * Returns false on a signature mismatch or when decodeChunk rejects a chunk. Any exception,
	 * including readInt hitting the end of data, ends the chunk loop and counts as complete.
	 */
	private boolean decode(DataInputStream dis) throws Exception{
		for (int i = 0; i < SIGN_MNG.length; i++) {
			if (SIGN_MNG[i] != (byte) dis.read()) {
				return false;
			}
		}

		// Chunks are read until the stream ends; a rejected chunk stops decoding as a failure
		boolean complete = false;
		try {
            boolean goLoop;
            byte[] crc = new byte[4];
            baosPngImage = null;
            baosPLTE = null;
            baostRNS = null;

            do{
                // The CRC is never checked; it is only copied into the rebuilt images.
                int size = dis.readInt();
                int type = dis.readInt();
                // For a ByteArrayInputStream, available() is the exact number of bytes left. A
                // negative length, or one that runs past the data, therefore ends reading before
                // any allocation.
                if (size < 0 || size > dis.available()) {
                    throw new EOFException();
                }
                byte[] data = new byte[size];
                dis.read(data);
                dis.read(crc);
                goLoop = decodeChunk(size, type, data, crc);
            }while (goLoop);
		} catch (EOFException e){
			complete = true;
        }catch (Exception e){
			complete = true;
        } finally {
            // Releases an image left unfinished when the data ran out before its IEND.
            if (baosPngImage != null){
                baosPngImage.close();
            }
		}

		if (!complete){
			return false;
		}

		if (!isAnimation){
			dispose(0);
		}

	    createBitmap();
        createDelay();

		return true;
	}

	/**
	 * Unknown chunk types are skipped. False comes only from MHDR: a profile of 1 gives 1&3 = 1,
	 * so decoding stops, while 7 gives 3 and decoding continues.
	 */
	private boolean decodeChunk(int size, int type, byte[] data, byte[] crc) throws Exception{

		switch (type) {
		case 0x4d484452:
			// MHDR
			getParamMHDR(data);

			if ((simplicityProfile & APPROVE_PROFILE) != APPROVE_PROFILE) {
				return false;
			}
			break;
		case 0x4d454e44:
			// MEND
			if (baosPLTE != null){
				baosPLTE.close();
			}
			baosPLTE = null;
			if (baostRNS != null){
				baostRNS.close();
			}
			baostRNS = null;
			// The global palette and transparency are discarded here; paramCorrection then fills
			// gaps across the frames read so far.
			paramCorrection();
			break;
		case 0x5445524d:
			// TERM
			getParamTERM(data);
			break;
		case 0x44454649:
			// DEFI
			getParamDEFI(data);
			break;
		case 0x4652414d:
			// FRAM
			getParamFRAM(data);
			break;
		case 0x49484452:
			// IHDR
			isOutPLTE = false;
			isOuttRNS = false;
			// Starts a new image: the PNG signature followed by this IHDR chunk as read.
			baosPngImage = new ByteArrayOutputStream();
			baosPngImage.write(SIGN_PNG);
			baosPngImage.write(int2ba(size));
			baosPngImage.write(int2ba(type));
			baosPngImage.write(data);
			baosPngImage.write(crc);
			break;
        case 0x504c5445:
            // PLTE
            if (baosPngImage == null) {
                baosPLTE = new ByteArrayOutputStream();
                baosPLTE.write(int2ba(size));
                baosPLTE.write(int2ba(type));
                baosPLTE.write(data);
                baosPLTE.write(crc);
            }else{
                if (data.length < 1 && baosPLTE != null) {
                    baosPngImage.write(baosPLTE.toByteArray());
                } else {
                    baosPngImage.write(int2ba(size));
                    baosPngImage.write(int2ba(type));
                    baosPngImage.write(data);
                    baosPngImage.write(crc);
                }
                isOutPLTE = true;
            }
            break;
        case 0x74524e53:
            // tRNS
            if (baosPngImage == null) {
                baostRNS = new ByteArrayOutputStream();
                baostRNS.write(int2ba(size));
                baostRNS.write(int2ba(type));
                baostRNS.write(data);
                baostRNS.write(crc);
            }else{
                if (data.length < 1 && baostRNS != null) {
                    baosPngImage.write(baostRNS.toByteArray());
                } else {
                    baosPngImage.write(int2ba(size));
                    baosPngImage.write(int2ba(type));
                    baosPngImage.write(data);
                    baosPngImage.write(crc);
                }
                isOuttRNS = true;
            }
            break;
		case 0x49444154:
			// IDAT
			if (baosPngImage != null){
				// global palette and transparency go before the first image data
				if (!isOutPLTE && baosPLTE != null){
					baosPngImage.write(baosPLTE.toByteArray());
					isOutPLTE = true;
				}
				if (!isOuttRNS && baostRNS != null){
					baosPngImage.write(baostRNS.toByteArray());
					isOuttRNS = true;
				}
				baosPngImage.write(int2ba(size));
				baosPngImage.write(int2ba(type));
				baosPngImage.write(data);
				baosPngImage.write(crc);
			}
			break;
		case 0x49454e44:
			// IEND
			if (baosPngImage != null){
				baosPngImage.write(int2ba(size));
				baosPngImage.write(int2ba(type));
				baosPngImage.write(data);
				baosPngImage.write(crc);

				// Images past the limit are assembled but never decoded or kept.
				if (frameMax < FRAME_MAX_LIMIT) {
					byte[] imageData = baosPngImage.toByteArray();
					Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

					imgFrame[frameMax++] = new BitmapDrawable(bmp);
				}

				baosPngImage.close();
			}
			baosPngImage = null;

			break;
		}

		return true;
	}

	/**
	 * Reads big-endian ints at offsets 0, 4 and 8 as width, height and ticks, and at 24 as the
	 * profile. A payload shorter than 28 bytes leaves the profile at 0, and MHDR then rejects
	 * decoding.
	 */
	private void getParamMHDR(byte[] data){
		if (data.length < 28){
			return;
		}

		frameW = ba2int(data, 0);
		frameH = ba2int(data, 4);
		ticks = ba2int(data, 8);
		simplicityProfile = ba2int(data, 24);
	}

	/**
	 * The first byte becomes the framing mode and the int at offset 6 becomes the delay for the
	 * next frame. Payloads under 10 bytes, and chunks arriving once the limit is reached, are
	 * ignored.
	 */
	private void getParamFRAM(byte[] data){
		if (data.length < 10 || frameMax >= FRAME_MAX_LIMIT){
			return;
		}

		framingMode[frameMax] = data[0];
		delay[frameMax] = ba2int(data, 6);
	}

	/**
	 * The int at offset 2 becomes the last-frame delay and the int at offset 6 becomes the repeat
	 * count.
	 */
	private void getParamTERM(byte[] data){
		if (data.length < 10){
			return;
		}
		lastDelay = ba2int(data, 2);
		iterationMax = ba2int(data, 6);
		isIterationInfinity = false;
	}

	private void getParamDEFI(byte[] data){
		if (data.length < 12 || frameMax >= FRAME_MAX_LIMIT){
			return;
		}
		offX[frameMax] = ba2int(data, 4);
		offY[frameMax] = ba2int(data, 8);
	}

	/**
	 * Carries forward the last set delay and offset, and uses 0 before any was set: delays -1, 5,
	 * -1 become 0, 5, 5. Slots at or beyond frameMax stay -1, so createDelay stops there.
	 */
	private void paramCorrection(){

		int delay_tmp = -1;
		int offX_tmp = -1;
		int offY_tmp = -1;

		for (int i = 0; i < frameMax; i++){

			if (delay[i] > -1){
				delay_tmp = delay[i];
			}else if (delay_tmp > -1){
				delay[i] = delay_tmp;
			}else{
				delay[i] = 0;
			}

			if (offX[i] > -1){
				offX_tmp = offX[i];
			}else if (offX_tmp > -1){
				offX[i] = offX_tmp;
			}else{
				offX[i] = 0;
			}

			if (offY[i] > -1){
				offY_tmp = offY[i];
			}else if (offY_tmp > -1){
				offY[i] = offY_tmp;
			}else{
				offY[i] = 0;
			}
		}

		if (lastDelay > -1 && frameMax > 0){
			delay[frameMax-1] = lastDelay;
		}
	}



	/**
	 * Big-endian: 300 becomes {0, 0, 1, 44}.
	 */
	private byte[] int2ba(int data){
		byte[] ret = new byte[4];

		for (int i = 0; i < ret.length; i++){
			ret[i] = (byte)((data >> (((ret.length - i) - 1) * 8)) & 0xff);
		}

		return ret;
	}

    /**
     * Masking each byte avoids sign extension: {0, 0, 1, -1} gives 0x1FF = 511. The caller must
     * ensure four bytes exist from off.
     */
    private int ba2int(byte[] data, int off){
        int buf = 0;

        for (int i = off; i < off + 4; i++) {
            buf = (buf << 8) | (data[i] & 0x00ff);
        }
        return buf;
    }
}
