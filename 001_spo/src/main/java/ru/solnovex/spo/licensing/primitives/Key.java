/*
 * Represents a license key loaded from a text file. Empty lines and lines starting with '#' are
 * dropped, and the rest is MIME-Base64 decoded into a binary record: owner name, owner address,
 * real address, expiry millis and generation millis. Files ending in ".key" then carry a
 * length-prefixed PKCS#8 RSA private key, and ".pub" files an X.509 public key. signPacket signs
 * with SHA1withRSA using the private key, so signing needs a key loaded from a ".key" file.
 * Instances built with no arguments keep the field defaults.
 */
package ru.solnovex.spo.licensing.primitives;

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
import java.util.Base64;
import java.util.Date;

import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class Key {

    /**
     * 365 × 24 × 3600 × 1000 = 31,536,000,000 ms, used as the default expiry offset.
     */
    private static final long ONE_YEAR = 31536000000L;

    private PrivateKey privateKey = null;

    private PublicKey publicKey = null;

    private String ownerName = "";

    private String ownerAddress = "";

    /**
     * LicenseInfo(Key, boolean) passes this value as its ownerAddress and the key's ownerAddress
     * as its mac.
     */
    private String realAddress = "";

    @Setter
    private String fileName = "";

    private Date generated = new Date(System.currentTimeMillis());

    private Date expired = new Date(System.currentTimeMillis() + ONE_YEAR);

    public Key(String file) throws FileNotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException, SQLException {

        construct(file);
    }

    public boolean isExpired() {
        // An expiry at or before epoch 0 never counts as expired. For example, a stored 0 means
        // the key does not expire.
        return expired.before(new Date()) && expired.getTime() > 0L;
    }

    public byte[] signPacket(byte[] doc) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(privateKey);
        signature.update(doc);
        return signature.sign();
    }

    private void construct(String file) throws FileNotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException, SQLException {

        String data;
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            data = "";
            String ln;

            while ((ln = in.readLine()) != null) {
                // Blank and '#' lines are skipped, so comments may surround the Base64 body.
                if (ln.length() == 0 || ln.charAt(0) == '#') {
                    continue;
                }
                // The added line breaks are ignored by the MIME decoder below.
                data += ln + "\r\n";
            }
        }

        // If the file has no data lines, every field keeps its default, including the empty
        // fileName.
        if (data.length() > 0) {
            byte[] packet = Base64.getMimeDecoder().decode(data);
            try (DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(packet))) {
                int lenPri;
                int lenPub;

                fileName = new File(file).getName();
                // Each readUTF reads a two-byte length followed by modified UTF-8. The field order
                // here must match the order the packet was written in.
                ownerName = dataIn.readUTF();
                ownerAddress = dataIn.readUTF();
                realAddress = dataIn.readUTF();
                expired = new Date(dataIn.readLong());
                generated = new Date(dataIn.readLong());

                // Only the file suffix decides which key section is read. Any other suffix loads
                // no key material.
                if (file.endsWith(".key")) {
                    lenPri = dataIn.readInt();
                    byte[] pri = new byte[lenPri];
                    dataIn.read(pri, 0, lenPri);
                    setPrivateKey(pri);
                } else if (file.endsWith(".pub")) {
                    lenPub = dataIn.readInt();
                    byte[] pub = new byte[lenPub];
                    dataIn.read(pub, 0, lenPub);
                    setPublicKey(pub);
                }
            }
        }
    }

    private void setPrivateKey(byte[] packet) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {

        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(packet));
    }

    private void setPublicKey(byte[] packet) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
        // A null packet leaves publicKey null instead of calling the key factory.
        publicKey = packet == null ? null : KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(packet));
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

    public Date getGenerated() {
        return generated;
    }

    public Date getExpired() {
        return expired;
    }
}
