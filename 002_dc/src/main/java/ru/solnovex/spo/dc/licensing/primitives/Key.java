/*
 * Loads a license key file by skipping blank and '#' lines and Base64-decoding the rest. It then
 * reads the owner name, owner address, real address, expiry and generation time. A file ending in
 * ".key" is then read for an RSA private key and one ending in ".pub" for a public key. The
 * private key lets signPacket produce SHA1withRSA signatures. The no-argument constructor keeps
 * the defaults: empty strings, generation time now, expiry one year ahead, and null keys.
 */
package ru.solnovex.spo.dc.licensing.primitives;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Date;

public class Key {

    /**
     * 1000*60*60*24*365 = 31,536,000,000 ms, a 365-day year; the L suffixes keep the arithmetic in
     * long, which int would overflow.
     */
    private static final long ONE_YEAR = 1000L * 60L * 60L * 24L * 365L;

    private PrivateKey privateKey = null;
    private PublicKey publicKey = null;
    private String ownerName = "";
    private String ownerAddress = "";
    private String realAddress = "";
    private String fileName = "";
    private Timestamp generated = new Timestamp(System.currentTimeMillis());
    /**
     * Default only; construct replaces both timestamps whenever the file holds data.
     */
    private Timestamp expired = new Timestamp(System.currentTimeMillis() + ONE_YEAR);

    public Key(String file) throws FileNotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException, SQLException {
        construct(file);
    }

    public boolean isExpired() {
        // An expiry at or before epoch zero never expires: expired = 0 is before now, but
        // getTime() > 0 is false.
        return expired.before(new Date()) && expired.getTime() > 0L;
    }

    /**
     * Only a key read from a file ending in ".key" has a private key; otherwise privateKey stays
     * null.
     */
    public byte[] signPacket(byte[] doc) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(privateKey);
        signer.update(doc);
        return signer.sign();
    }

    // file holds Base64 text (lines starting with '#' are skipped) encoding owner data, dates and the key bytes
    private void construct(String file) throws FileNotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException, SQLException {
        String data;
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            data = "";
            while (true) {
                  String ln = in.readLine();
                if (ln == null) {
                      break;
                }
                if (ln.length() != 0 && ln.charAt(0) != '#') {
                      // Lines are rejoined with CRLF so the MIME decoder, which ignores the
                      // separators, sees one Base64 body.
                      data = data + ln + "\r\n";
                }
            }
        }

        // An empty or all-comment file leaves every field at its default without throwing,
        // including the one-year-ahead expiry.
        if (data.length() > 0) {
            byte[] packet = Base64.getMimeDecoder().decode(data);
            try (var dataIn = new DataInputStream(new ByteArrayInputStream(packet))) {
                this.fileName = new File(file).getName();
                // The packet order is fixed: three readUTF strings, each with a two-byte length
                // prefix, then the expiry and generation longs, then a length-prefixed key.
                this.ownerName = dataIn.readUTF();
                this.ownerAddress = dataIn.readUTF();
                this.realAddress = dataIn.readUTF();
                // Both longs are milliseconds since the epoch.
                this.expired = new Timestamp(dataIn.readLong());
                this.generated = new Timestamp(dataIn.readLong());
                // Both license.key and tmp.license.key take this branch; a name with neither
                // suffix keeps only the owner data and dates.
                if (file.endsWith(".key")) {
                    int lenPri = dataIn.readInt();
                    // A negative length read from the packet makes the array allocation throw
                    // NegativeArraySizeException.
                    byte[] pri = new byte[lenPri];
                    dataIn.read(pri, 0, lenPri);
                    setPrivateKey(pri);
                } else if (file.endsWith(".pub")) {
                    int lenPub = dataIn.readInt();
                    byte[] pub = new byte[lenPub];
                    dataIn.read(pub, 0, lenPub);
                    setPublicKey(pub);
                }
            }
        }
    }

    private void setPrivateKey(byte[] packet) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        // Expects the PKCS#8 encoding of an RSA private key.
        this.privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(packet));
    }

    private void setPublicKey(byte[] packet) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
        // Expects the X.509 encoding of the public key; a null packet leaves the key null.
        this.publicKey = packet == null ? null : KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(packet));
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }

    public String getRealAddress() {
        return realAddress;
    }

    public String getFileName() {
        return fileName;
    }

    public Timestamp getGenerated() {
        return generated;
    }

    public Timestamp getExpired() {
        return expired;
    }

    public Key() {
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }
}
