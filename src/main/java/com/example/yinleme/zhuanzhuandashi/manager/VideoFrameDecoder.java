/*
 * Decodes the video track of a media file and keeps roughly one frame per interval, rendering each
 * kept frame into an ImageReader and handing it to a callback along with its number and rotation.
 * The object is itself a handler thread: its constructor starts it, and initialization and every
 * decodeOneFrame call are posted to it, while a second handler thread receives the ImageReader
 * callbacks. Callers run setVideoAndInitAsync first and call startDecode only after
 * onInitVideoSuccess, because startDecode checks initSuccess when it is called. Decoding is paced:
 * decodeOneFrame stops after one rendered buffer, and the image callback posts the next call until
 * the end-of-stream buffer leads to release and onDecodeFinish. The extractor seeks to each
 * interval multiple so mostly nearby sync frames are fed, and output frames closer than the
 * interval to the last kept one are not rendered.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Locale;

public class VideoFrameDecoder extends HandlerThread {
    public static final String TAG = "VideoFrameDecoder";

    private final DecoderCallBack decoderCallBack;
    private final SegmentedProgressCallback progressCallback;
    private MediaExtractor extractor;
    private MediaCodec mediaCodec;
    /**
     * Degrees from KEY_ROTATION, read only on API 23+ and only when the track has the key;
     * otherwise it stays 0. It is passed with every frame.
     */
    private int rotation;
    //抽帧间隔（毫秒）
    private long intervalMs = 1000;
    //上一个保留帧的时间戳，用来按间隔过滤帧
    private long lastPresentationTimeUs;
    private ImageReader imageReader;
    private ImageReaderHandlerThread imageReaderHandlerThread;
    /**
     * Bound to this thread's looper; setup, startDecode's work and each decodeOneFrame run as
     * messages on it, one at a time.
     */
    private final Handler handler;
    //video 时长 帧率 类型
    private long durationUs;
    private int fps;
    private String colorFormatName;
    private int colorRange;
    //frame size
    private int videoW;
    private int videoH;
    /**
     * Set by _release and checked at the start of every loop pass in decodeOneFrame.
     */
    private boolean requestStop = false;
    /**
     * Written on the decoder thread when setup ends and read by startDecode on the caller's
     * thread.
     */
    private boolean initSuccess = false;
    private FrameDecoder frameDecoder;

    public VideoFrameDecoder(DecoderCallBack callBack, SegmentedProgressCallback progressCallback) {
        super(VideoFrameDecoder.TAG);
        colorRange = -1;
        colorFormatName = "no data";
        // start() must come before getLooper(), which gives no looper for a thread that has not
        // started.
        start();
        Looper looper = getLooper();
        handler = new Handler(looper);
        this.progressCallback = progressCallback;
        this.decoderCallBack = callBack;
        extractor = new MediaExtractor();
        frameDecoder = new FrameDecoder();
        MyLogUtils.testLog("VideoFrameDecoder 创建完成");
    }

    public static interface DecoderCallBack {
        /**
         * 初始化视频成功
         */
        void onInitVideoSuccess();

        /**
         * 同步处理图像
         */
        void syncProcessFrame(ImageReader reader, int frameNumber, int rotation);

        /**
         * 有错误或者异常
         */
        void onError(Exception exception);

        /**
         * 解码某一帧出错
         */
        void onFrameError(int frameNumber, Exception exception);

        /**
         * 解码完成
         *
         */
        void onDecodeFinish();
    }

    /**
     * 1.初始化解码器
     */
    public void setVideoAndInitAsync(final String videoPath) {
        // Cleared before posting, so a startDecode that runs before the posted setup finishes
        // reports an error.
        initSuccess = false;
        handler.post(() -> {
            MyLogUtils.testLog("开始获取视频信息 \n 当前线程是: " + Thread.currentThread().getName());

            if (progressCallback != null) {
                progressCallback.onProgress(1, "正在获取视频信息");
            }

            try {
                extractor.setDataSource(videoPath);
                MediaFormat videoFormat = extractVideoInfo();

                if (videoFormat == null) {
                    decoderCallBack.onError(new Exception("无法获取视频信息"));
                    return;
                }
                int videoW = VideoFrameDecoder.this.videoW;
                int videoH = VideoFrameDecoder.this.videoH;
                // Asks for flexible YUV 4:2:0 output to match the ImageReader's YUV_420_888
                // format.
                videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                videoFormat.setInteger(MediaFormat.KEY_WIDTH, videoW);
                videoFormat.setInteger(MediaFormat.KEY_HEIGHT, videoH);
                videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);

                // 初始化 mediacodec
                mediaCodec = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));

                // maxImages is 1, so the reader holds one image at a time; this is why decoding
                // stops after each rendered frame.
                imageReader = ImageReader.newInstance(videoW, videoH, ImageFormat.YUV_420_888, 1);
                // Output goes to the reader's surface, so releaseOutputBuffer with render set to
                // true delivers the frame to it.
                mediaCodec.configure(videoFormat, imageReader.getSurface(), null, 0);
                mediaCodec.start();
                MyLogUtils.testLog("获取视频信息和初始化完成  当前线程是: " + Thread.currentThread().getName());
                MyLogUtils.testLog(String.format(Locale.CHINA,
                        "视频信息：width = %d height = %d, 时长 = %ds fps = %d 旋转 = %d" +
                                "颜色格式 = %s 颜色范围 = %d",
                        this.videoW, this.videoH, this.durationUs, this.fps, this.rotation,
                        this.colorFormatName, this.colorRange));

                initSuccess = true;
                decoderCallBack.onInitVideoSuccess();

            } catch (Exception e) {
                initSuccess = false;
                e.printStackTrace();
                MyLogUtils.testLog("init 视频解码器出错 \n 当前线程是: " + Thread.currentThread().getName());
                decoderCallBack.onError(new Exception("初始化视频解码器失败" + e.getMessage()));
            }

        });

    }

    /**
     * Selects the first track whose MIME contains "video", so later reads return only its samples,
     * and copies its size, rotation, duration, frame rate and color details into fields. Returns
     * null when no such track exists.
     */
    private MediaFormat extractVideoInfo() {
        MediaFormat videoFormat = null;
        int trackCount = extractor.getTrackCount();

        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);

            if (mime.contains("video")) {
                extractor.selectTrack(i);
                videoFormat = trackFormat;
                break;
            }
        }

        if (videoFormat == null) {
            MyLogUtils.testLog("无法获取视频信息" + " \n 当前线程是: " + Thread.currentThread().getName());

            return null;
        }

        MyLogUtils.testLog("init MediaExtractor finish" + " \n 当前线程是: " + Thread.currentThread().getName());
        videoW = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
        videoH = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);

        if (videoFormat.containsKey(MediaFormat.KEY_ROTATION) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rotation = videoFormat.getInteger(MediaFormat.KEY_ROTATION);
        }

        durationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);

        if (videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            fps = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        }

        if (videoFormat.containsKey(MediaFormat.KEY_COLOR_RANGE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.colorRange = videoFormat.getInteger(MediaFormat.KEY_COLOR_RANGE);
        }

        if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            this.colorFormatName = getColorFormatName(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        }

        return videoFormat;
    }

    /**
     * step2：开始解码
     */
    public void startDecode() {
        if (!initSuccess) {
            decoderCallBack.onError(new Exception("初始化失败，无法解码，请检查"));
            return;
        }

        // A new image thread is created on each call, before the work is posted.
        imageReaderHandlerThread = new ImageReaderHandlerThread();
        //注：可以分为两个线程：
        // imagereader线程，提交BufferAvailable消息且处理  handler
        // 其他线程初始化等 looper
        handler.post(() -> {
            MyLogUtils.testLog("开始解码 当前线程是: " + Thread.currentThread().getName());

            if (progressCallback != null) {
                progressCallback.addSeg("正在解码...");
            }

            // The listener runs on the image thread, so syncProcessFrame is called there and not
            // on the decoder thread.
            imageReader.setOnImageAvailableListener(new MyOnImageAvailableListener(), imageReaderHandlerThread.getHandler());
            // Rewinds to the sync frame at or before time 0, so the first sample fed is the start
            // of the video.
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            frameDecoder.decodeOneFrame();//开始解码一帧
        });

    }

    private class MyOnImageAvailableListener implements ImageReader.OnImageAvailableListener {

        /**
         * Counts delivered images; the first image is number 1.
         */
        private int frameNumber = 0;

        public MyOnImageAvailableListener() {
        }

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            frameNumber++;
            MyLogUtils.testLog("");
            MyLogUtils.testLog("---------------------------------------------------------------------------------");
            MyLogUtils.testLog("收到视频帧解码第 " + frameNumber + " 帧回调" + Thread.currentThread().getName());
            MyLogUtils.testLog("---------------------------------------------------------------------------------");
            MyLogUtils.testLog("");
            // The next frame is only requested after this call returns.
            decoderCallBack.syncProcessFrame(imageReader, frameNumber, rotation);

            // isFinish becomes true only after the output buffer carrying end-of-stream has been
            // taken. The callback that sees it then frees the reader, codec, extractor and both
            // threads and reports completion.
            if (!frameDecoder.isFinish()) {
                handler.post(() -> frameDecoder.decodeOneFrame()); //解析完一帧后接着解析下一帧
            } else {
                _release();
                decoderCallBack.onDecodeFinish();
            }
        }
    }

    //一帧一帧解码
    private class FrameDecoder {

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        /**
         * 5000 µs = 5 ms wait per dequeue; on a miss the loop just goes round again.
         */
        long timeOutUs = 5000;//us   获取buffer时若无buffer会等待（时间长，block线程），存在了就不等待
        boolean inputFinish = false;
        boolean outputDone = false;
        /**
         * Index of the next sampling point, whose seek target is count × intervalMs × 1000 µs.
         * With intervalMs 1000, after the first sample is queued the extractor seeks to 1,000,000
         * µs and count becomes 2.
         */
        int count = 1;//第一帧在前面的seekTo（0）时已经定位好了

        public void decodeOneFrame() {
            MyLogUtils.testLog("开始解码一帧，当前线程是: " + Thread.currentThread().getName());

            try {
                // Once end of stream has been output, later posted calls do nothing.
                if (outputDone) {
                    return;
                }
                boolean doWork = true;

                while (doWork) {
                    //外部 终止 标志
                    if (requestStop) {
                        return;
                    }
                    if (!inputFinish) {//队头获取空input buffer
                        int inputBufferIndex = mediaCodec.dequeueInputBuffer(timeOutUs);
                        if (inputBufferIndex >= 0) {
                            ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
                            int sampleSize = extractor.readSampleData(inputBuffer, 0);//获取数据

                            // Zero or a negative size means no sample is left, so the
                            // end-of-stream flag is queued instead.
                            if (sampleSize > 0) {
                                long presentationTimeUs = extractor.getSampleTime();//获取这一帧的时间戳
                                MyLogUtils.testLog(String.format(Locale.CHINA, "解码到的时间 = %.4fs", presentationTimeUs / 1000_000f));
                                mediaCodec.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, 0);

                                // 时间间隔为0，或下一个抽帧时间超过时长，就直接advance，否则seek到下一个抽帧时间
                                if (intervalMs == 0 || (count * intervalMs) * 1000 > durationUs) {
                                    extractor.advance();
                                } else {
                                    // SEEK_TO_PREVIOUS_SYNC lands on the key frame at or before
                                    // the target, so the decoder gets a frame it can decode
                                    // without the samples in between.
                                    extractor.seekTo(count * intervalMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                    count++;
                                }

                            } else {
                                //没有数据了，送入结束标志
                                mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputFinish = true;
                                MyLogUtils.testLog("解码输入数据完成" + " \n 当前线程是: " + Thread.currentThread().getName());
                                if (progressCallback != null) {
                                    progressCallback.onProgress(0.001F);
                                }
                            }
                        }
                    }


                /*
                 * output：渲染到ImageReader后，在其回调里接着解码下一帧
                 */
                    if (!outputDone) {
                        // Output is polled in the same pass as input, so the codec's queue keeps
                        // moving even when no input buffer is free.
                        int decoderStatus = mediaCodec.dequeueOutputBuffer(bufferInfo, timeOutUs);

                        // Status codes are ignored and the loop goes round again. The loop only
                        // ends on a rendered output buffer, at the end of the stream or on
                        // requestStop.
                        if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        } else {
                            // The end-of-stream flag can arrive on a buffer that also carries a
                            // frame, so that buffer still goes through the filter below.
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                MyLogUtils.testLog("解码结束 output EOS");
                                //达到解码终点。 解码上一个img会回调完成了再整个回调解码完成
                                outputDone = true;
                            }

                            // An empty buffer is released without rendering.
                            boolean doRender = (bufferInfo.size != 0);
                            long presentTimeUs = bufferInfo.presentationTimeUs;//这一帧的时间戳

                            //最后一帧的时间可能不能被interval整除

                            if (lastPresentationTimeUs == 0) {//第一帧
                                lastPresentationTimeUs = presentTimeUs;
                            } else {
                                long diff = presentTimeUs - lastPresentationTimeUs;

                                if (intervalMs != 0) {

                                    // A frame is kept when it is at least intervalMs − 10 ms after
                                    // the last kept one. With intervalMs 1000 and the last kept
                                    // frame at 1,000,000 µs, a frame at 1,995,000 µs (995 ms, not
                                    // below 990) is kept and becomes the reference, while one at
                                    // 1,500,000 µs (500 ms) is dropped.
                                    if (diff / 1000 < intervalMs - 10) {
                                        long lastDiff = durationUs - presentTimeUs;
                                        MyLogUtils.testLog("duration=" + durationUs + ", lastDiff=" + lastDiff);

                                        // Tail case: a later frame within 50 ms of the end is kept
                                        // even if it is too close. With durationUs 3,500,000, last
                                        // kept 3,000,000 and a frame at 3,460,000, lastDiff is
                                        // 40,000, so the frame renders and the reference moves to
                                        // 3,500,000; any later frame then has diff ≤ 0 and is
                                        // dropped.
                                        if (lastDiff < 50_000L && diff > 0) {
                                            lastPresentationTimeUs = durationUs;
                                        } else {
                                            doRender = false;
                                        }
                                    } else {
                                        lastPresentationTimeUs = presentTimeUs;
                                    }

                                    MyLogUtils.testLog("diff time in ms =" + diff / 1000);
                                }
                            }

                            // One small progress step per output buffer, whether or not it is
                            // rendered.
                            if (progressCallback != null) {
                                progressCallback.onProgress(0.001F);
                            }

                            // Rendering here is what sends the image to the reader thread; a
                            // buffer released with false is dropped.
                            mediaCodec.releaseOutputBuffer(decoderStatus, doRender);
                            MyLogUtils.testLog("解码一帧完成，等待消费获取");

                            // Only one rendered output buffer is released per call. The next call
                            // is posted from onImageAvailable, so one decoded frame is pending at a
                            // time, which suits the single-image ImageReader. When doRender is
                            // false, no image arrives: the loop goes on to the next buffer, and an
                            // end-of-stream buffer finishes the decode here.
                            if (doRender) {
                                doWork = false;//解码完一帧就停转
                            } else if (outputDone) {
                                // No image will arrive to trigger the finish in the image
                                // callback, so release and completion are done here instead.
                                _release();
                                decoderCallBack.onDecodeFinish();
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                String errorMessage = "解码过程出错，已停止解码 " + e.getMessage();
                decoderCallBack.onError(new Exception(errorMessage));
                MyLogUtils.testLog(errorMessage);
                e.printStackTrace();
            }

        }

        /**
         * 是否解码完所有帧
         *
         */
        public boolean isFinish() {
            // Becomes true once the output buffer flagged end-of-stream has been taken.
            return outputDone;
        }

        public void release() {
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
            }

            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Scans the public fields of CodecCapabilities by reflection and returns the name of the first
     * one whose int value equals colorFormat. If the class or a field cannot be read, it returns a
     * fixed text instead.
     */
    String getColorFormatName(int colorFormat) {
        try {
            Class<?> MediaCodecInfoCodecCapabilitiesClass = Class.forName("android.media.MediaCodecInfo.CodecCapabilities");
            Field[] fields = MediaCodecInfoCodecCapabilitiesClass.getFields();

            for (Field field : fields) {
                if (field.getInt(MediaCodecInfoCodecCapabilitiesClass) == colorFormat) {
                    return field.getName();
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return "error on get colorformat name";
    }

    /**
     * Starts itself in the constructor, so its handler exists as soon as the object is built.
     */
    private static class ImageReaderHandlerThread extends HandlerThread {
        private final Handler handler;

        public ImageReaderHandlerThread() {
            super("ImageReader");
            start();
            Looper looper = getLooper();
            handler = new Handler(looper);
        }

        public Handler getHandler() {
            return handler;
        }
    }

    /**
     * Frees everything once the decode has finished. requestStop is set first, so a queued
     * decodeOneFrame returns before it uses the objects released below; both threads quit last.
     */
    private void _release() {
        MyLogUtils.testLog("销毁解码器对象");
        requestStop = true;

        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }

        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        if (imageReaderHandlerThread != null) {
            // quitSafely lets messages that are already due finish and then ends the image thread.
            // When _release runs from the image callback, the current callback still completes.
            imageReaderHandlerThread.quitSafely();
        }
        // Ends this decoder thread's looper after its pending due messages, so no further decode
        // calls run after this.
        quitSafely();
    }

    /**
     * Setup reports onProgress(1, message), the decode start calls addSeg, and the decoder sends
     * steps of 0.001 through onProgress(float). The two int fields are implicitly static final
     * constants of 0.
     */
    public interface SegmentedProgressCallback {
        int progress = 0;
        int seg = 0;

        void addSeg(String s);
        void onProgress(int value, String message);
        void onProgress(float progress);
    }
}
