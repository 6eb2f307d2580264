// Stand-in for the native encryption library (libnovelencrypt.so) behind com.bytedance.novel.encrypt.Encrypt:
// not the real library. It does the same kind of work with the JDK's own crypto: an EC P-256 key pair, a 16-byte
// IV, an AES key derived from the key pair (SHA-256, first 16 bytes) and AES/CBC/PKCS5Padding.
package com.bytedance.novel.encrypt

import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Encrypt {
    private val random = SecureRandom()

    // the key pair made last; getCompressedPublicKey reads it
    private var lastKeyPair: KeyPair? = null

    fun generateKeyPair(): KeyPair {
        val generator = KeyPairGenerator.getInstance("EC")
        generator.initialize(ECGenParameterSpec("secp256r1"), random)
        val keyPair = generator.generateKeyPair()
        lastKeyPair = keyPair
        return keyPair
    }

    fun generateRandomIv(): ByteArray {
        val iv = ByteArray(16)
        random.nextBytes(iv)
        return iv
    }

    fun encodeKey(keyPair: KeyPair): ByteArray {
        return MessageDigest.getInstance("SHA-256").digest(keyPair.public.encoded).copyOf(16)
    }

    /**
     * The public key of the last key pair as a compressed EC point (33 bytes).
     */
    fun getCompressedPublicKey(): ByteArray {
        val key = (lastKeyPair ?: throw IllegalStateException("no key pair")).public as ECPublicKey
        val x = toFixed(key.w.affineX, 32)
        val prefix = if (key.w.affineY.testBit(0)) 0x03 else 0x02
        return byteArrayOf(prefix.toByte()) + x
    }

    fun encrypt(data: ByteArray, iv: ByteArray, key: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return cipher.doFinal(data)
    }

    /**
     * Decrypts payload with the key of keyPair and iv; verifyData is not needed here.
     */
    fun decrypt(payload: ByteArray, keyPair: KeyPair, verifyData: ByteArray, iv: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(encodeKey(keyPair), "AES"), IvParameterSpec(iv))
        return cipher.doFinal(payload)
    }

    private fun toFixed(value: BigInteger, size: Int): ByteArray {
        val bytes = value.toByteArray()
        return if (bytes.size >= size) bytes.copyOfRange(bytes.size - size, bytes.size)
        else ByteArray(size - bytes.size) + bytes
    }
}
