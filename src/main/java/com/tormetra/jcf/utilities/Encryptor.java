package com.tormetra.jcf.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class is agnostic to any encryption algorithm, and is no more than a wrapper around
 * the MessageDigest class.
 */

public class Encryptor {
  /**
   * One MessageDigest holds state across all calls, so calls from several threads on one instance
   * mix their data.
   */
  private MessageDigest _digest;

  public final static String MD5 = "MD5";
  public final static String MD2 = "MD2";
  public final static String SHA = "SHA";


/*****************************************************************
 * Creates an encryptor using the given digest algorithm.
 *
 * @param algorithm
 * @throws NoSuchAlgorithmException
 */

public Encryptor(String algorithm) throws NoSuchAlgorithmException{
  _digest = MessageDigest.getInstance(algorithm);

}

/******************************************************************
 * The public encrypt method will cause the updating of the digest
 * and return the encrypted digest as a byte array
 *
 * @param text
 * @return byte[]
 */
public byte[] encrypt(String text){
  // getBytes() uses the platform default charset, so the same text can give a different digest on
  // machines with different defaults.
  byte[] textArray = text.getBytes();
  return encrypt(textArray);


}

/******************************************************************
* The public encrypt method will cause the updating of the digest
* and return the encrypted digest as a byte array
*
* @param text
* @return byte[]
*/


public byte[] encrypt(byte[] text){
  // digest(byte[]) also takes in anything added through updateDigest and then resets, so the
  // result covers all pending updates plus this text.
  return _digest.digest(text);
}

/******************************************************************
 * This method finishes the digest and returns an encrypted byte array.
 *
 * @return byte[]
 */
public byte[] encrypt(){
  return _digest.digest();
}

/******************************************************************
 * This takes two strings and returns true if the byte forms of
 * both strings are equal.
 *
 * @param textA
 * @param textB
 * @return boolean
 */


public boolean compare(String textA, String textB){
  // The raw bytes of the two strings are compared directly; neither is digested first.
  byte[] digestA = textA.getBytes();
  byte[] digestB = textB.getBytes();
  return compare(digestA,digestB);
}
/******************************************************************
* This takes a string and a byte array and returns true if the byte form
* of the string equals the byte array.
*
* @param textA
* @param digestB
* @return boolean
*/


public boolean compare(String textA, byte[] digestB){
 byte[] digestA = textA.getBytes();
 return compare(digestA,digestB);
}
/******************************************************************
* This method is called by the other overloaded compare methods and
* determines the true equivalence of two bytes[]
*
* @param digestA
* @param digestB
* @return boolean
*/

public boolean compare(byte[] digestA, byte[] digestB){
 // Arrays of different length are never equal.
 return MessageDigest.isEqual(digestA, digestB);

}



/******************************************************************
 *  Since the above explanation leaves open the possibility of multiple updates (and thus,
 *  encrypts) the following method will simply update the digest without finishing it. This method
 *  will intentially forgo value returns so that it does not conflict with other methods.
 * @param text
 */
 public void updateDigest(String text){
   byte[] textArray = text.getBytes();
   updateDigest(textArray);

 }

 /**
  * Data builds up until one of the encrypt methods finishes the digest and resets it.
  */
 public void updateDigest(byte[] text){
   _digest.update(text);

 }



}
