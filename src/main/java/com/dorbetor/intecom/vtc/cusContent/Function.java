/*
 * Computes SHA-256 fingerprints of the running app's own APK contents and of a package's signing
 * certificate, as uppercase hex. getFile walks the APK entries and hashes selected dex, native
 * library and DLL entries through sha256Enc(JarFile, ZipEntry). It stores the results in static
 * VTCString fields instead of returning them. Every hash path ends in bytesToHex, so all outputs
 * share one format of two hex digits per byte. getSnt and getVersionName query PackageManager and
 * return an empty string when the package is not installed.
 */
package com.dorbetor.intecom.vtc.cusContent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.dorbetor.intecom.vtc.common.VTCString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class Function {
    public Context context;
    public Function(Context context)
    {
        this.context = context;
    }

    /**
     * On an IOException or a missing algorithm the trace is printed. Any VTCString fields set
     * before the failure keep their new values, and DEX is left unchanged.
     */
    public void getFile(){
        String apkPath = this.context.getApplicationInfo().sourceDir;
        JarFile file = null;
        try
        {
            file = new JarFile(apkPath);
            Enumeration<JarEntry> allEntries = file.entries();
            ArrayList<Dex> listDex = new ArrayList<Dex>();
            while(allEntries.hasMoreElements())
            {
                ZipEntry entry = allEntries.nextElement();
                // Matching uses contains, so classes.dex, classes2.dex and so on are all
                // collected.
                if (entry.getName().contains(".dex"))
                {
                    listDex.add(new Dex(entry.getName(), sha256Enc(file,entry)));
                }
                // The substring test also matches armeabi-v7a folders, and the x86 test below also
                // matches x86_64; a later match overwrites the earlier value.
                if (entry.getName().contains("libmono.so") && entry.getName().contains("armeabi"))
                {
                    VTCString.LIBARM = "armeabi: "+ sha256Enc(file, entry);
                }
                if (entry.getName().contains("libmono.so") && entry.getName().contains("x86"))
                {
                    VTCString.LIBX86 = "x86: " + sha256Enc(file, entry);
                }
                if (entry.getName().contains("Assembly-CSharp.dll"))
                {
                    VTCString.DLL = sha256Enc(file, entry);
                }
            }
            file.close();
            // Pairs are appended with no separator between them, e.g.
            // classes.dex:AB12...classes2.dex:CD34..., onto whatever DEX already held, so repeated
            // calls accumulate.
            for (Dex x : listDex) {
                VTCString.DEX += x.getName() + ":" +x.getHashDex();
            }

        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        finally{
            if (file != null)
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Takes the first signature only and hashes the hex text from Signature.toChars, not its raw
     * bytes; with sha256 false that hex text is returned as is.
     */
    public String getSnt(String pkgName, boolean sha256) throws NoSuchAlgorithmException {

        PackageManager pm = this.context.getPackageManager();

        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        Signature sign = pInfo.signatures[0];

        String s = new String(sign.toChars());
        if (sha256) s = bytesToHex(sha256Enc(s));

        return s;
    }
    /**
     * Joins versionName and versionCode with a slash, e.g. 1.4.2/42.
     */
    public String getVersionName(String pkgName) {
        PackageManager pm = this.context.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return pInfo.versionName + "/" + pInfo.versionCode;
    }
    public String sha256Enc(JarFile jf, ZipEntry entry) throws IOException, NoSuchAlgorithmException
    {
        String hash = "";
        try(InputStream in = jf.getInputStream(entry)){
            hash = sha256ToHex(getBytes(in,(int)entry.getSize()));
        }
        catch(IOException ex){
            System.out.println("Could not obtain class entry for " + entry.getName());
            throw ex;
        }
        return hash;
    }

    public String sha256ToHex(String secret) throws NoSuchAlgorithmException {
        return bytesToHex(sha256Enc(secret));
    }
    public String sha256ToHex(byte[] secret) throws NoSuchAlgorithmException {
        return bytesToHex(sha256Enc(secret));
    }

    public byte[] sha256Enc(String secret) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        return digest.digest(secret.getBytes());
    }

    public byte[] sha256Enc(byte[] secret) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        return digest.digest(secret);
    }

    static String bytesToHex(byte[] bytes) {
        // BigInteger with signum 1 reads the bytes as unsigned, and a width of twice the byte
        // count keeps leading zeros, e.g. {0x00, 0x0A} is 10 formatted with %04X, giving 000A.
        return String.format("%0" + (bytes.length*2) + "X", new BigInteger(1, bytes));
    }

    public byte[] getBytes(InputStream inputStream,int size) throws IOException {
        try(ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream()){
            byte[] buff = new byte[size];
            int len = 0;

            // Reads until end of stream, so size only bounds each chunk, e.g. size 4096 on a
            // 10000-byte stream reads 4096, 4096 and 1808 bytes.
            while((len = inputStream.read(buff)) != -1) {
                byteBuffer.write(buff, 0, len);
            }
            byteBuffer.flush();
            return byteBuffer.toByteArray();
        }
    }
}
