/*
 * hash encodes the input as UTF-8 and runs the 128-bit x64 variant with seed 0. It then prints the
 * two 64-bit halves as one hex string. The hash is processed in 16-byte blocks, then the 1 to 15
 * leftover bytes, then a final mix with the length.
 */
package com.valtelin.sdk.hashing

/**
 * MurmurHash3 x64 128-bit (seed 0) of the UTF-8 bytes, as 32 lower-case hex digits.
 */
class DefaultHasher : Hasher {

    override fun hash(data: String): String {
        val bytes = data.toByteArray(Charsets.UTF_8)
        val (h1, h2) = murmur3x64x128(bytes, 0L)
        // %x on a Long prints a negative value as its unsigned two's-complement hex. With %016x
        // zero padding, each half is always exactly 16 digits, h1 first and then h2.
        return String.format("%016x%016x", h1, h2)
    }

    private fun murmur3x64x128(key: ByteArray, seed: Long): Pair<Long, Long> {
        val c1 = -0x783c846eeebdac2bL // 0x87c37b91114253d5
        val c2 = 0x4cf5ad432745937fL
        val length = key.size
        // Example: a 27-byte input gives nBlocks = 1, so bytes 0 to 15 are mixed in the loop and
        // 11 bytes are left for the tail.
        val nBlocks = length / 16
        var h1 = seed
        var h2 = seed

        for (i in 0 until nBlocks) {
            // Each block is read as two little-endian longs: bytes 0 to 7 into k1 and bytes 8 to
            // 15 into k2.
            var k1 = getLongLE(key, i * 16)
            var k2 = getLongLE(key, i * 16 + 8)

            k1 *= c1; k1 = java.lang.Long.rotateLeft(k1, 31); k1 *= c2; h1 = h1 xor k1
            h1 = java.lang.Long.rotateLeft(h1, 27); h1 += h2; h1 = h1 * 5 + 0x52dce729

            k2 *= c2; k2 = java.lang.Long.rotateLeft(k2, 33); k2 *= c1; h2 = h2 xor k2
            h2 = java.lang.Long.rotateLeft(h2, 31); h2 += h1; h2 = h2 * 5 + 0x38495ab5
        }

        val tail = nBlocks * 16
        var k1 = 0L
        var k2 = 0L
        // For the 27-byte example, tail = 16 and rem = 11.
        val rem = length and 15
        // With rem = 11, k2 takes bytes 24 to 26 in little-endian order and is mixed into h2.
        if (rem > 8) {
            for (i in rem - 1 downTo 8) {
                k2 = k2 xor ((key[tail + i].toLong() and 0xff) shl ((i - 8) * 8))
            }
            k2 *= c2; k2 = java.lang.Long.rotateLeft(k2, 33); k2 *= c1; h2 = h2 xor k2
        }
        // Byte i of the tail lands at bit i*8 of k1. With rem = 11, k1 takes bytes 16 to 23.
        if (rem > 0) {
            for (i in minOf(rem, 8) - 1 downTo 0) {
                k1 = k1 xor ((key[tail + i].toLong() and 0xff) shl (i * 8))
            }
            k1 *= c1; k1 = java.lang.Long.rotateLeft(k1, 31); k1 *= c2; h1 = h1 xor k1
        }

        // The length is mixed into both halves, so inputs that differ only in trailing zero bytes
        // still hash differently.
        h1 = h1 xor length.toLong()
        h2 = h2 xor length.toLong()
        h1 += h2
        h2 += h1
        h1 = fmix64(h1)
        h2 = fmix64(h2)
        h1 += h2
        h2 += h1
        return Pair(h1, h2)
    }

    private fun getLongLE(b: ByteArray, off: Int): Long {
        var r = 0L
        for (i in 7 downTo 0) {
            // The bytes are walked from the highest offset down, so b[off] ends up in the lowest 8
            // bits. and 0xff stops a negative byte from sign-extending.
            r = (r shl 8) or (b[off + i].toLong() and 0xff)
        }
        return r
    }

    private fun fmix64(k: Long): Long {
        var x = k
        x = x xor (x ushr 33)
        x *= -0xae502812aa7333L // 0xff51afd7ed558ccd
        x = x xor (x ushr 33)
        x *= -0x3b314601e57a13adL // 0xc4ceb9fe1a85ec53
        x = x xor (x ushr 33)
        return x
    }
}
