package com.zentafen.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.zentafen.svs.client.util.DesEcbNoPaddingCipher;

/** What SvsClientHelper computes without a server. */
public class LocalDigestTest {
	static final SvsClientHelper h = SvsClientHelper.getInstance();
	static final byte[] ABC = "abc".getBytes();

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	@Test
	public void sha1OfFileAndOfBytes() throws Exception {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(h.digestWithSha1(Fixtures.file(ABC).getPath())));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(h.digestWithSha1(ABC, ABC.length)));
		Fixtures.assertCode(-1004, () -> h.digestWithSha1(new byte[0], 0));
		Fixtures.assertCode(-1000, () -> h.digestWithSha1("/no/such/file"));
	}

	@Test
	public void streamingDigestGoesInParts() throws Exception {
		h.beginDigest(SvsClientHelper.DIGEST_ALGO_MD5);
		h.update("ab".getBytes(), 2);
		h.update("cdef".getBytes(), 1);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(h.digest()));
		h.endDigest();
		Fixtures.assertCode(-1007, () -> h.beginDigest(7));
	}

	@Test
	public void digestFileByEachAlgorithm() throws Exception {
		String f = Fixtures.file(ABC).getPath();
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(h.digestFile(f, SvsClientHelper.DIGEST_ALGO_MD5)));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(h.digestFile(f, SvsClientHelper.DIGEST_ALGO_SHA1)));
		assertEquals("da853b0d3f88d99b30283a69e6ded6bb", hex(h.digestFile(f, SvsClientHelper.DIGEST_ALGO_MD2)));
		Fixtures.assertCode(-1007, () -> h.digestFile(f, SvsClientHelper.DIGEST_ALGO_NONE));
		Fixtures.assertCode(-1000, () -> h.digestFile("/no/such/file", SvsClientHelper.DIGEST_ALGO_SHA1));
		Fixtures.assertCode(-1000, () -> h.digestFile(null, SvsClientHelper.DIGEST_ALGO_SHA1));
	}

	@Test
	public void base64BothWays() {
		byte[] data = "示例\u0000\u00ff data".getBytes();
		byte[] b64 = h.base64Encode(data, 5);
		assertEquals(java.util.Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(data, 5)), new String(b64));
		assertArrayEquals(java.util.Arrays.copyOf(data, 5), h.base64Decode(b64, b64.length));
		byte[] longer = h.base64Encode(new byte[100], 100);
		assertEquals(-1, new String(longer).indexOf('\n'));
	}

	@Test
	public void desCipherRoundTrip() throws Exception {
		byte[] msg = "aaaaaasdfasdfasdasaaa".getBytes();
		byte[] enc = DesEcbNoPaddingCipher.encrypt("12345678", msg, msg.length);
		assertEquals(24, enc.length);
		assertArrayEquals(msg, DesEcbNoPaddingCipher.decrypt("12345678", enc, enc.length));
		AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			String key = "1234567" + i;
			threads[i] = new Thread(() -> {
				for (int n = 0; n < 2000; n++) {
					try {
						byte[] e = DesEcbNoPaddingCipher.encrypt(key, msg, msg.length);
						if (!Arrays.equals(msg, DesEcbNoPaddingCipher.decrypt(key, e, e.length))) {
							wrong.incrementAndGet();
						}
					} catch (RuntimeException e) {
						wrong.incrementAndGet();
					}
				}
			});
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertEquals(0, wrong.get());
	}
}
