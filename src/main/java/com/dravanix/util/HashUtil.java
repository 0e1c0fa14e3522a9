package com.dravanix.util;

import com.dravanix.model.IAccessDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.NullOutputStream;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.crypto.prng.FixedSecureRandom;
import org.springframework.security.crypto.bcrypt.BCrypt;

public final class HashUtil {

    /** Constant <code>MD5="MD5"</code> */
    public static final String MD5 = "MD5";
    /** Constant <code>SHA="SHA"</code> */
    public static final String SHA = "SHA";
    /** Constant <code>SHA_512="SHA-512"</code> */
    public static final String SHA_512 = "SHA-512";
    
    /** Constant <code>DEFAULT_HASHING_ALGORITHM="SHA-512"</code> */
    public static final String DEFAULT_HASHING_ALGORITHM = SHA_512;
    
    /** Constant <code>DEFAULT_ITERATIONS=1024</code> */
    public static final int DEFAULT_ITERATIONS= 1024;
    
    // BCrypt:
    public static final int BCRYPT_COST_PARAMETER = 10;
    public static final int BCRYPT_ACTUAL_HASH_VALUE_LENGTH_IN_CHARACTERS = 31;
    public static final int BCRYPT_HASH_SALT_LENGTH_IN_CHARACTERS = 22;
    public static final char BCRYPT_HASH_SEPARATOR_CHAR = '$';
    private static final Pattern BCRYPT_HASH_PATTERN = 
            RegexUtil.makeCaseInsensitiveUnicodeCasePattern("\\A\\$2a?\\$\\d\\d\\$[./0-9A-Za-z]{53}");
    private static final Pattern BCRYPT_SALT_PATTERN = 
            RegexUtil.makeCaseInsensitiveUnicodeCasePattern("\\A\\$2a?\\$\\d\\d\\$[./0-9A-Za-z]{22}");
    private static final Pattern BCRYPT_HASH_PART_PATTERN = 
            RegexUtil.makeCaseInsensitiveUnicodeCasePattern("[./0-9A-Za-z]{31}");
    
    static{
        CryptoUtil.registerBouncyCastle();
    }
    
    /**
     * <p>Private constructor.</p>
     */
    private HashUtil() {
    }

    
    // ////////////////////////////////////
    // Overload for Streams and Files
    // ////////////////////////////////////
    
    // //////////////////////// MD5 //////////////////////////////
    /**
     * <p>createMD5.</p>
     *
     * @param aInputStream a {@link java.io.InputStream} object.
     * @return a {@link java.lang.String} object.
     * @throws java.io.IOException if any.
     */
    public static String createMD5(InputStream aInputStream) throws IOException {
        return createHash(aInputStream, MD5);
    }
    
    /**
     * <p>createSHA.</p>
     *
     * @param aInputStream a {@link java.io.InputStream} object.
     * @return a {@link java.lang.String} object.
     * @throws java.io.IOException if any.
     */
    public static String createSHA(InputStream aInputStream) throws IOException {
        return createHash(aInputStream, SHA);
    }
    
    /**
     * <p>createHash.</p>
     *
     * @param aInputStream a {@link java.io.InputStream} object.
     * @param aAlgorithm a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     * @throws java.io.IOException if any.
     */
    public static String createHash(InputStream aInputStream, String aAlgorithm) throws IOException {
        Assert.notNull(aInputStream, "Input stream may not be null!");
        MessageDigest preparedMessageDigest = getMessageDigest(aAlgorithm);
        try (DigestInputStream digestInputStream = new DigestInputStream(aInputStream, preparedMessageDigest);
                NullOutputStream nullOS = new NullOutputStream()){
            IOUtils.copy(digestInputStream, nullOS);
        }
        return addHashType(toString(preparedMessageDigest.digest()), aAlgorithm);
    }
    
    // ///////////////////////// /////////////////////////
    // Overload for bytes
    // ///////////////////////// /////////////////////////
    
    // //////////////////////// MD5 //////////////////////////////
    /**
     * <p>createMD5.</p>
     *
     * @param aBytes an array of {@link byte} objects.
     * @return a {@link java.lang.String} object.
     */
    public static String createMD5(byte[] aBytes) {
        return createHash(aBytes, 0, aBytes.length, MD5);
    }
    
    /**
     * <p>createSHA.</p>
     *
     * @param aBytes an array of {@link byte} objects.
     * @return a {@link java.lang.String} object.
     */
    public static String createSHA(byte[] aBytes) {
        return createHash(aBytes, 0, aBytes.length, SHA);
    }
    
    /**
     * <p>createHash.</p>
     *
     * @param aBytes an array of {@link byte} objects.
     * @param aOffSet a int.
     * @param aLength a int.
     * @param aAlgorithm a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String createHash(byte[] aBytes, int aOffSet, int aLength, String aAlgorithm) {
        Assert.notNull(aBytes, "Data array may not be null!");
        return addHashType(toString(getMessageDigest(aAlgorithm).digest(ArrayUtils.subarray(aBytes, aOffSet, aOffSet + aLength))),
                aAlgorithm);
    }
    
    // ///////////////////////// /////////////////////////
    // Overload for File or Directory
    // ///////////////////////// /////////////////////////
    /**
     * <p>createMD5.</p>
     *
     * @param aFile a {@link java.io.File} object.
     * @return a {@link java.lang.String} object.
     * @throws java.io.IOException if any.
     */
    public static String createMD5(File aFile) throws IOException {
        return aFile.isDirectory() ? createMD5(sortFiles(aFile.listFiles())): createHash(aFile,MD5);
    }
    
    /**
     * <p>createMD5.</p>
     *
     * @param aFileArray an array of {@link java.io.File} objects.
     * @return a {@link java.lang.String} object.
     * @throws java.io.IOException if any.
     */
    public static String createMD5(File[] aFileArray) throws IOException {
        NullOutputStream nos = null;
        DigestOutputStream digestOutputStream = null;
        try{ 
            nos = new NullOutputStream();
            MessageDigest md = getMessageDigest(MD5);
            digestOutputStream = new DigestOutputStream(nos,md);
            for (int i = 0; i < aFileArray.length; i++) {
                createMD5Recursively(aFileArray[i],digestOutputStream);
            }
            return addHashType(toString(digestOutputStream.getMessageDigest().digest()),MD5);
        }finally{
            IOUtils.closeQuietly(nos);
            IOUtils.closeQuietly(digestOutputStream);
        }
    }

    private static void createMD5Recursively(File aFile, DigestOutputStream aDigestOS) throws IOException {
        if(aFile.isDirectory()){
            File[] children = sortFiles(aFile.listFiles());
            for (int i = 0; i < children.length; i++) {
                createMD5Recursively(children[i], aDigestOS);
            }
        }else{
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(aFile);
                IOUtils.copy(fis, aDigestOS);
            }finally {
                IOUtils.closeQuietly(fis);
            }
        }
    }
    
    private static File[] sortFiles(File[] aFiles) {
        Arrays.sort(aFiles);
        return aFiles;
    }
    
    private static MessageDigest getMessageDigest(String aAlgorithm) {
        try {
            return MessageDigest.getInstance(aAlgorithm);
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("can not create message digest",e);
        }
    }
    
    /**
     * <p>toString.</p>
     *
     * @param aBytes an array of {@link byte} objects.
     * @return a {@link java.lang.String} object.
     */
    public static String toString(byte[] aBytes) {
        return new String(Hex.encodeHex(aBytes));
    }
    
    /**
     * <p>createSHA.</p>
     *
     * @param aFile a {@link java.io.File} object.
     * @return a {@link java.lang.String} object.
     * @throws java.io.IOException if any.
     */
    public static String createSHA(File aFile) throws IOException {
        return createHash(aFile, SHA);
    }
    
    /**
     * <p>createHash.</p>
     *
     * @param aFile a {@link java.io.File} object.
     * @param aAlgorithm a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String createHash(File aFile, String aAlgorithm) {
        Assert.notNull(aFile, "File may not be null!");
        FileInputStream fileInputStream = null;
        try{
            fileInputStream = new FileInputStream(aFile);
            return createHash(fileInputStream, aAlgorithm);
        }catch (Exception e) {
            throw new RuntimeException("Could not calculate "+ aAlgorithm + " hash of file "+ aFile + "!", e);
        }finally{
            IOUtils.closeQuietly(fileInputStream);
        }
    }
    
    // ///////////////////////// /////////////////////////
    // Overload for Strings
    // ///////////////////////// /////////////////////////
    
    // //////////////////////// MD5 //////////////////////////////
    /**
     * <p>createMD5.</p>
     *
     * @param aString a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String createMD5(String aString) {
        return createHash(aString, MD5);
    }
    
    /**
     * <p>createSHA.</p>
     *
     * @param aString a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String createSHA(String aString) {
        return createHash(aString, SHA);
    }
    
    /**
     * SHA512
     * 
     * <p>createSHA512.</p>
     *
     * @param aString a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String createSHA512(String aString) {
        return createSHA512(aString, null);
    }

    /**
     * <p>createSHA512.</p>
     *
     * @param aString a {@link java.lang.String} object.
     * @param aEncoding a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String createSHA512(String aString, String aEncoding) {
        return createHash(aString, SHA_512, aEncoding);
    }
    
    /**
     * <p>createStretchedKeyHash.</p>
     *
     * @param aInput a {@link java.lang.String} object.
     * @param aSalt a {@link java.lang.String} object.
     * @param aHashAlgorithm a {@link java.lang.String} object.
     * @param aIterations a int.
     * @return a {@link java.lang.String} object.
     */
    public static String createStretchedKeyHash(String aInput, String aSalt, String aHashAlgorithm, int aIterations){
        return createStretchedKeyHash(aInput, aSalt, aHashAlgorithm, aIterations, null);
    }

    /**
     * <p>createStretchedKeyHash.</p>
     *
     * @param aInput a {@link java.lang.String} object.
     * @param aSalt a {@link java.lang.String} object.
     * @param aHashAlgorithm a {@link java.lang.String} object.
     * @param aIterations a int.
     * @param aEncoding a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String createStretchedKeyHash(String aInput, String aSalt, String aHashAlgorithm, int aIterations, String aEncoding){
        String out = aInput;
        for(int i = 0; i < aIterations; i++){
            if (isTypedHash(out)) {
                out = removeHashType(out);
            }
            String concat = out + aInput + aSalt;
            out = createHash(concat, aHashAlgorithm, aEncoding);
        }
        return out;
    }
    
    /**
     * <p>createHash.</p>
     *
     * @param aString a {@link java.lang.String} object.
     * @param aAlgorithm a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String createHash(String aString, String aAlgorithm) {
        return createHash(aString, aAlgorithm, null);
    }
    
    private static String createHash(String aString, String aAlgorithm, String aEncoding) {
        return addHashType(createUntypedHash(aString, aAlgorithm, aEncoding), aAlgorithm);
    }

    /**
     * <p>createUntypedHash.</p>
     *
     * @param aString a {@link java.lang.String} object.
     * @param aAlgorithm a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String createUntypedHash(String aString, String aAlgorithm) {
        return createUntypedHash(aString, aAlgorithm, null);
    }

    private static String createUntypedHash(String aString, String aAlgorithm, String aEncoding) {
        if(aString==null){
            return null;
        }
        MessageDigest md = getMessageDigest(aAlgorithm);
        byte[] output = null;
        if(StringUtil.isNotEmpty(aEncoding)){
            try {
                output = md.digest(aString.getBytes(aEncoding));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Could not create hash because charset " + aEncoding + " is not available", e);
            }
        }else{
            output = md.digest(aString.getBytes());
        }
        return toString(output);
    }

    /**
     * Prefixes the hash with its type in curly braces, e.g. <code>{MD5}</code>.
     *
     * @param aHash a {@link java.lang.String} object.
     * @param aHashType a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String addHashType(String aHash, String aHashType) {
        if (aHash == null) {
            return null;
        }
        if (isTypedHash(aHash)) {
            throw new IllegalArgumentException("Hash is already marked: " + aHash);
        }
        return "{" + aHashType + "}" + aHash;
    }
    
    /**
     * Removes the hash type from the hash if it is a typed hash. Returns the input if it is not a
     * typed hash, even if empty or null.
     *
     * @param aHash a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String removeHashType(String aHash) {
        
        // Do not try to remove hash type if the hash is not a typed hash
        if (StringUtil.isEmpty(aHash) || !isTypedHash(aHash)) {
            return aHash;
        }
        
        int index = aHash.indexOf('}');
        aHash = aHash.substring(index + 1);
        return aHash;
    }
    
    /**
     * <p>isTypedHash.</p>
     *
     * @param aHash a {@link java.lang.String} object.
     * @return a boolean.
     */
    public static boolean isTypedHash(String aHash) {
        if (StringUtil.isEmpty(aHash)) {
            return false;
        }
        return aHash.charAt(0) == '{';
    }
    
    /**
     * <p>getHashType.</p>
     *
     * @param aHash a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String getHashType(String aHash) {
        if (!isTypedHash(aHash)) {
            return null;
        }
        int index = aHash.indexOf('}');
        return aHash.substring(1, index);
    }
    
    /**
     * <p>isHashTypeSupported.</p>
     *
     * @param aHashType a {@link java.lang.String} object.
     * @return a boolean.
     */
    public static boolean isHashTypeSupported(String aHashType) {
        boolean retval = false;
        if (!StringUtil.isEmpty(aHashType)) {
            if (MD5.equals(aHashType)) {
                retval = true;
            } else if (SHA.equals(aHashType)) {
                retval = true;
            }
        }
        return retval;
    }
    
    /**
     * Compares two hashes, ignoring a hash type prefix on either of them.
     *
     * @param aHash a {@link java.lang.String} object.
     * @param aOtherHash a {@link java.lang.String} object.
     * @return a boolean.
     */
    public static boolean isHashSame(String aHash, String aOtherHash){
        boolean isSame = aHash == aOtherHash;
        if(!isSame){
            String untypedHash = isTypedHash(aHash) ? removeHashType(aHash) : aHash;
            String otherUntypedHash = isTypedHash(aOtherHash) ? removeHashType(aOtherHash) : aOtherHash;
            isSame = (""+untypedHash).equals(otherUntypedHash);
        }
        return isSame;
    }
    
    /**
     * Compares two arrays of files.
     * <br>Both arrays are sorted by file name before comparison.
     * <br>The following is checked:
     * <ol>
     * <li>If both arrays are equal in size</li>
     * <li>If each file name equals the name of the other file at the same index</li>
     * <li>If each MD5 digest equals the other digest at the same index</li>
     * </ol>
     * @param aSource
     * @param aTarget
     * @return null if the arrays match, otherwise a description of the first difference
     * @throws IOException
     */
    public static String matchFiles(File[] aSource, File[] aTarget) throws IOException {
        if(aSource.length != aTarget.length){
            return "Array length did not match: [source:" + aSource.length + "], [target:"+ aTarget.length +"]";
        }
        
        Comparator<File> fileComparator = new Comparator<File>(){
            @Override
            public int compare(File o1, File o2) {
                return o1.getName().compareTo(o2.getName());
            }};

        TreeSet<File> source = new TreeSet<File>(fileComparator);
        TreeSet<File> target = new TreeSet<File>(fileComparator);
        source.addAll(Arrays.asList(aSource));
        target.addAll(Arrays.asList(aTarget));
        Iterator<File> iterator = target.iterator();
        int i = 0;
        for (File sourceFile : source) {
            File targetFile = iterator.next();
            if(!sourceFile.getName().equals(targetFile.getName())){
                return "File names at index [" + i + "] are different: [source:"+ sourceFile.getName() +"], [target:" + targetFile.getName()+"]";
            }
            String sourceMd5 = createMD5(sourceFile);
            String targetMd5 = createMD5(targetFile);
            if(!sourceMd5.equals(targetMd5)){
                return "MD5 of file [" + sourceFile.getName()
                        + "] at index [" + i + "] did not match: [source: (" + sourceFile.length()+ "bytes)" + sourceMd5 + "]"
                        + ", [target: (" + targetFile.length()+ "bytes)" + targetMd5 + "]";
            }
            i++;
        }
        return null;
        
    }

    
    public static String hashPassword(String aPassword, String aSalt, String aHashAlgorithm, int aIterations){
        return hashPassword(aPassword, aSalt, aHashAlgorithm, aIterations, null);
    }
    
    private static String hashPassword(String aPassword, String aSalt, String aHashAlgorithm, int aIterations, String aEncoding){
        String hashedKey = createSHA512(aPassword, aEncoding);
        hashedKey = isTypedHash(hashedKey) ? removeHashType(hashedKey) : hashedKey;
        String extendedKey = createStretchedKeyHash(hashedKey, aSalt, aHashAlgorithm, aIterations, aEncoding);
        return isTypedHash(extendedKey) ? removeHashType(extendedKey) : extendedKey;
    }
    
    public static String hashPassword(String aPassword, String aSalt){
        return hashPassword(aPassword, aSalt, null);
    }
    
    public static String hashPassword(String aPassword, String aSalt, String aEncoding){
        return hashPassword(aPassword, aSalt, DEFAULT_HASHING_ALGORITHM, DEFAULT_ITERATIONS, aEncoding);
    }

    public static void main(String[] args) throws IOException {
        if(args.length != 2){
            System.out.println("Usage: HashUtil createMD5 <value>");
            System.exit(-1);
        }
        String hashValue = createMD5(args[1]);
        System.out.println(hashValue);
    }
    
    public static String createHash(byte[] aBytes, String aHashAlgorithm) {
        return createHash(aBytes, 0, aBytes.length, aHashAlgorithm);
    }
    
    /**
     * Return an MD5 hash (concatenated uuid, user uuid and access key) of an access descriptor
     * <p>createAccessDescriptorVerificationHash.</p>
     *
     * @param desc a {@link com.dravanix.model.IAccessDescriptor} object.
     * @return a {@link java.lang.String} object.
     */
    public static String createAccessDescriptorVerificationHash(IAccessDescriptor desc) {
        return HashUtil.createMD5(desc.getUuid() + desc.getUserUuid() + desc.getAccessKey());
    }
    
    
    
    /**
     * <p>createBCryptHash.</p>
     *
     * @param aPassword a {@link java.lang.String} object.
     * @param aHashedSalt a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String createBCryptHash(String aPassword, String aHashedSalt) {
        return BCrypt.hashpw(aPassword, aHashedSalt);
    }
    
    /**
     * <p>createBCryptHash.</p>
     *
     * @param aPassword a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String createBCryptHash(String aPassword) {
        return createBCryptHash(aPassword, BCRYPT_COST_PARAMETER);
    }
    
    /**
     * <p>createBCryptHash.</p>
     *
     * @param aPassword a {@link java.lang.String} object.
     * @param aLogRounds a int.
     * @return a {@link java.lang.String} object.
     */
    public static String createBCryptHash(String aPassword, int aLogRounds) {
        return BCrypt.hashpw(aPassword, BCrypt.gensalt(aLogRounds));
    }
    
    /**
     * <p>verifyBCryptHash.</p>
     *
     * @param aPassword a {@link java.lang.String} object.
     * @param aHashedPassword a {@link java.lang.String} object.
     * @return a boolean.
     */
    public static boolean verifyBCryptHash(String aPassword, String aHashedPassword) {
        return BCrypt.checkpw(aPassword, aHashedPassword);
    }

    /**
     * <p>generateBCryptSalt.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public static String generateBCryptSalt() {
        return BCrypt.gensalt(BCRYPT_COST_PARAMETER);
    }
    
    /**
     * <p>generateBCryptSaltFixed.</p>
     *
     * @param aUniqueString a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String generateBCryptSaltFixed(String aUniqueString) {
        return BCrypt.gensalt(BCRYPT_COST_PARAMETER, new FixedSecureRandom(HashUtil.createMD5(aUniqueString).getBytes()));
    }
    
    /**
     * Actual hash value, without cost parameter and salt
     *
     * @param aHashedPassword a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String extractActualHashValueFromBCryptHash(String aHashedPassword) {
        return aHashedPassword.substring(lastIndexOfBCryptHashSeparator(aHashedPassword)
                +BCRYPT_HASH_SALT_LENGTH_IN_CHARACTERS+1);
    }
    
    /**
     * <p>extractCostParameterFromBCryptHash.</p>
     *
     * @param aHashedPassword a {@link java.lang.String} object.
     * @return a int.
     */
    public static int extractCostParameterFromBCryptHash(String aHashedPassword) {
        return Integer.parseInt(aHashedPassword.substring(StringUtils.ordinalIndexOf(aHashedPassword, String.valueOf(BCRYPT_HASH_SEPARATOR_CHAR), 2)+1, 
                lastIndexOfBCryptHashSeparator(aHashedPassword)));
    }
    
    /**
     * <p>extractActualSaltValueFromBCryptHash.</p>
     *
     * @param aHashedPassword a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String extractActualSaltValueFromBCryptHash(String aHashedPassword) {
       int lastSeparatorIndex = lastIndexOfBCryptHashSeparator(aHashedPassword);
       return aHashedPassword.substring(lastSeparatorIndex+1,lastSeparatorIndex+BCRYPT_HASH_SALT_LENGTH_IN_CHARACTERS+1);
    }
    
    /**
     * Returns the cost and salt value in BCrypt format
     *
     * @param aHashedPassword a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String extractCostAndSaltFromBCryptHash(String aHashedPassword) {
        return aHashedPassword.substring(0,
                lastIndexOfBCryptHashSeparator(aHashedPassword)+BCRYPT_HASH_SALT_LENGTH_IN_CHARACTERS+1);
    }
    
    /**
     * <p>isBCryptHash.</p>
     *
     * @param aString a {@link java.lang.String} object.
     * @return a boolean.
     */
    public static boolean isBCryptHash(String aString) {
        return RegexUtil.matches(BCRYPT_HASH_PATTERN, aString);
    }

    /**
     * <p>isBCryptHashPart.</p>
     *
     * @param aString a {@link java.lang.String} object.
     * @return a boolean.
     */
    public static boolean isBCryptHashPart(String aString) {
        return RegexUtil.matches(BCRYPT_HASH_PART_PATTERN, aString);
    }
    
    /**
     * <p>isBCryptSalt.</p>
     *
     * @param aString a {@link java.lang.String} object.
     * @return a boolean.
     */
    public static boolean isBCryptSalt(String aString) {
        return RegexUtil.matches(BCRYPT_SALT_PATTERN, aString);
    }
    
    private static int lastIndexOfBCryptHashSeparator(String aHashedPassword){
        return aHashedPassword.lastIndexOf(BCRYPT_HASH_SEPARATOR_CHAR);
    }

}
