/*
 * Makes a fresh key pair and IV for each token and returns the encoded public part under the name
 * "y". decryptHeader then reads the "c" and "y" header values and decrypts that payload with the
 * stored key pair. generateToken must run before any decryption with status 1, because keyPair is
 * lateinit and would throw.
 */
package unnamed

import android.util.Base64
import com.bytedance.novel.encrypt.Encrypt
import java.security.KeyPair

class TokenGenerator {
    private lateinit var keyPair: KeyPair
    private lateinit var randomIV: ByteArray
    fun generateToken(): Pair<String, String> {
        keyPair = Encrypt.generateKeyPair()
        randomIV = Encrypt.generateRandomIv()
        val enKey = Encrypt.encodeKey(keyPair)
        val compressPub = Encrypt.getCompressedPublicKey()
        val tmpPubEncrypt = Encrypt.encrypt(compressPub, randomIV, enKey)
        // The encoded bytes are the IV followed by the encrypted compressed public key.
        val publicKey = randomIV.plus(
            tmpPubEncrypt
        )
        val pubStr = Base64.encode(publicKey, Base64.NO_WRAP).toString(Charsets.UTF_8)
        return Pair("y", pubStr)
    }

    private fun decryptPayload(status: String, payload: String, verify: String): String {
        val sdkStatus = status.toIntOrNull()
        // Any other status, a missing or non-numeric one, or an empty payload returns verify
        // unchanged.
        if (sdkStatus != null && sdkStatus == ResultCode.NORMAL.code && payload.isNotEmpty()) {
            val verifyData = Base64.decode(verify, Base64.DEFAULT)
            // the first 16 bytes of the data are the IV
            val iv = verifyData.slice(IntRange(start = 0, endInclusive = 15))
            return Encrypt.decrypt(
                Base64.decode(payload, Base64.DEFAULT), keyPair,
                verifyData , iv.toByteArray()
            ).toString(Charsets.UTF_8)
        }
        return verify
    }

    fun decryptHeader(headerMap: Map<String, List<String>>, value: String): String {
        // A missing or empty header list becomes "", e.g. no "c" header gives a null status and so
        // the raw value back.
        val status = headerMap["c"]?.let { if (it.isEmpty()) "" else it[0] } ?: ""
        val payload = headerMap["y"]?.let { if (it.isEmpty()) "" else it[0] } ?: ""

        return decryptPayload(status, payload, value)
    }

    companion object
}
