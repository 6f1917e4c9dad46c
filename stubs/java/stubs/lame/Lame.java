// Stand-in for the work of the app's native libraries behind com.torrono.imusic.kalaok.util.LameCoder, reached
// through stubs/native/lamecoder.c. MP3 encoding hands on to jump3r (a Java port of LAME), MP3 decoding to JLayer.
// The merge mixes voice and accompaniment; the reverb is plain: it writes the voice file unchanged.
package stubs.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.WeakHashMap;

import javax.sound.sampled.AudioFormat;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public final class Lame {

	private static LameEncoder shared;
	private static int sharedChannels;
	private static final Map<Object, Object[]> files = new WeakHashMap<Object, Object[]>();

	private static LameEncoder encoder(int rate, int channels, int kbps) {
		return new LameEncoder(new AudioFormat(rate, 16, channels, true, false), kbps,
				channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, LameEncoder.QUALITY_MIDDLE, false);
	}

	/** LameCoder.linit: the encoder of lencode, for 16-bit samples at rate. */
	static synchronized void linit(int rate, int channels, int outRate, int kbps, int quality) {
		// outRate and quality go unused: the MP3 keeps rate and jump3r's middle quality, where
		// LAME's lame_set_out_samplerate and lame_set_quality would set them.
		shared = encoder(rate, channels, kbps);
		sharedChannels = channels;
	}

	/** LameCoder.lencode: encodes samples of each channel (interleaved when there are two) into mp3; returns the bytes written. */
	static synchronized int lencode(short[] left, short[] right, int samples, byte[] mp3) {
		ByteBuffer pcm = ByteBuffer.allocate(samples * 2 * sharedChannels).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < samples; i++) {
			pcm.putShort(left[i]);
			if (sharedChannels == 2) {
				pcm.putShort(right[i]);
			}
		}
		return shared.encodeBuffer(pcm.array(), 0, pcm.capacity(), mp3);
	}

	static synchronized void lclose() {
		if (shared != null) {
			shared.close();
			shared = null;
		}
	}

	/** LameCoder.init: an encoder writing to mp3File, for this coder's encode calls. */
	static synchronized void init(Object coder, int rate, int channels, String mp3File) {
		try {
			files.put(coder, new Object[] {encoder(rate, channels, 128), new FileOutputStream(mp3File), 2 * channels});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** LameCoder.encode: encodes length bytes of 16-bit little-endian samples into the coder's file; returns the MP3 bytes written. */
	static synchronized int encode(Object coder, byte[] data, int length) {
		Object[] f = files.get(coder);
		if (f == null) {
			return -1;
		}
		try {
			LameEncoder e = (LameEncoder) f[0];
			byte[] mp3 = new byte[e.getMP3BufferSize() + length];
			int n = e.encodeBuffer(data, 0, length - length % (Integer) f[2], mp3);
			((FileOutputStream) f[1]).write(mp3, 0, n);
			return n;
		} catch (Exception e) {
			return -1;
		}
	}

	/** LameCoder.release: writes the encoder's last frames and closes the coder's file. */
	static synchronized void release(Object coder) {
		Object[] f = files.remove(coder);
		if (f != null) {
			try {
				LameEncoder e = (LameEncoder) f[0];
				byte[] mp3 = new byte[e.getMP3BufferSize()];
				((FileOutputStream) f[1]).write(mp3, 0, e.encodeFinish(mp3));
				e.close();
				((FileOutputStream) f[1]).close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** LameCoder.Mp3ToWavBasedOnTime: decodes the frames of mp3 from start to end ms into a 16-bit WAV file; 0, or -1 on failure. */
	static int Mp3ToWavBasedOnTime(String mp3, String wav, int start, int end) {
		try (InputStream in = new BufferedInputStream(new FileInputStream(mp3))) {
			Bitstream bits = new Bitstream(in);
			Decoder decoder = new Decoder();
			ByteArrayOutputStream pcm = new ByteArrayOutputStream();
			int rate = 44100, channels = 2;
			float at = 0;
			for (Header h; (h = bits.readFrame()) != null && at < end; bits.closeFrame()) {
				SampleBuffer out = (SampleBuffer) decoder.decodeFrame(h, bits);
				rate = out.getSampleFrequency();
				channels = out.getChannelCount();
				if (at >= start) {
					ByteBuffer b = ByteBuffer.allocate(out.getBufferLength() * 2).order(ByteOrder.LITTLE_ENDIAN);
					b.asShortBuffer().put(out.getBuffer(), 0, out.getBufferLength());
					pcm.write(b.array());
				}
				at += h.ms_per_frame();
			}
			ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			head.put("RIFF".getBytes()).putInt(36 + pcm.size()).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
					.putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(pcm.size());
			try (FileOutputStream out = new FileOutputStream(wav)) {
				out.write(head.array());
				pcm.writeTo(out);
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** LameCoder.baseMergeWav: out gets the voice WAV's format and length, each sample the voice's plus the accompaniment's at that time
	 *  (its channels averaged), clipped to 16 bits; 0, or -1 on failure. */
	static int merge(String voice, String accompaniment, String out) {
		try {
			short[][] v = wav(voice), a = wav(accompaniment);
			int rate = v[0][0] & 0xFFFF, channels = v[0][1], aRate = a[0][0] & 0xFFFF, aChannels = a[0][1];
			ByteBuffer mixed = ByteBuffer.allocate(v[1].length * 2).order(ByteOrder.LITTLE_ENDIAN);
			for (int i = 0; i < v[1].length; i++) {
				int frame = (int) ((long) (i / channels) * aRate / rate) * aChannels, sum = 0;
				for (int c = 0; c < aChannels && frame + c < a[1].length; c++) {
					sum += a[1][frame + c];
				}
				mixed.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v[1][i] + sum / aChannels)));
			}
			ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			head.put("RIFF".getBytes()).putInt(36 + mixed.capacity()).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
					.putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(mixed.capacity());
			try (FileOutputStream o = new FileOutputStream(out)) {
				o.write(head.array());
				o.write(mixed.array());
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** A 16-bit PCM WAV file: {{rate, channels}, samples}. */
	private static short[][] wav(String file) throws java.io.IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(file))).order(ByteOrder.LITTLE_ENDIAN);
		short rate = 0, channels = 1;
		for (int at = 12; at + 8 <= b.limit(); at += 8 + b.getInt(at + 4)) {
			String id = new String(b.array(), at, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
			if (id.equals("fmt ")) {
				channels = b.getShort(at + 10);
				rate = (short) b.getInt(at + 12);
			} else if (id.equals("data")) {
				int size = b.getInt(at + 4) <= 0 || b.getInt(at + 4) > b.limit() - at - 8 ? b.limit() - at - 8 : b.getInt(at + 4);
				short[] samples = new short[size / 2];
				b.position(at + 8);
				b.asShortBuffer().get(samples);
				return new short[][] {{rate, channels}, samples};
			}
		}
		throw new java.io.IOException("no data in " + file);
	}

	/** The plain reverb: out gets the input file unchanged; 0, or -1 on failure. */
	static int copy(String in, String out) {
		try {
			Files.copy(Paths.get(in), Paths.get(out), StandardCopyOption.REPLACE_EXISTING);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}
}
