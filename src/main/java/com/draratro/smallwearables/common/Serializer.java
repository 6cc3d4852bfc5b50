package com.draratro.smallwearables.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Convenience methods for serializing/deserializing objects.
 */
public class Serializer {
  /**
   * Serializes a Java object into a byte array.
   * @param object Object to serialize.
   * @return Byte array holding serialized data.
   */
  public static byte[] serialize(Object object) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(object);
      return baos.toByteArray();
    } catch (Exception ex) {
      throw new RuntimeException("Error serializing bytes.", ex);
    }
  }

  /**
   * Rebuilds a Java object from a byte array.
   * @param data Data to be deserialized.
   * @return Deserialized Java Object.
   */
  public static Object deserialize(byte[] data) {
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      ObjectInputStream ois = new ObjectInputStream(bais);
      return ois.readObject();
    } catch (Exception ex) {
      throw new RuntimeException("Error deserializing bytes.", ex);
    }
  }
}
