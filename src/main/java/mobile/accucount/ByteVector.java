/*
 * Stores bytes as boxed Byte elements in a growable Vector, and casts every element back to Byte,
 * so storing anything else fails when it is read. The append methods add bytes from arrays or from
 * a string encoded with the platform charset. toBytes and toString copy the contents back out.
 * find does a byte-by-byte scan for a string, and replace and getElement build on that scan to
 * substitute the first match or to pull out the bytes between a pair of tags.
 */
package mobile.accucount;

import java.util.List;
import java.util.Vector;

public class ByteVector extends Vector {

  public ByteVector() {
  }

  public ByteVector(List initialElements) {
    super(initialElements);
  }

  public String toString() {

    int idx = 0;
    int size = size();
    byte[] list = new byte[size];
    Object[] array = toArray();
    for (idx = 0; idx < size; idx++) {
      Byte abyte = (Byte) array[idx];
      list[idx] = abyte;
    }
    // The bytes are decoded with the platform default charset, the same one that getBytes uses in
    // the append and search methods.
    return new String(list);
  }

  public byte[] toBytes() {

    int idx = 0;
    int size = size();
    byte[] list = new byte[size];
    Object[] array = toArray();
    for (idx = 0; idx < size; idx++) {
      Byte abyte = (Byte) array[idx];
      list[idx] = abyte;
    }
    return list;
  }

  public void replace(String replace, String with) {
    int max = with.getBytes().length;
    int len = replace.getBytes().length;
    byte[] search = replace.getBytes();
    byte[] addString = with.getBytes();
    boolean found = false;
    // The bound keeps idx + test inside the vector, so a match can only start where the whole
    // pattern still fits.
    int size = size() - len + 1;
    int idx = 0;

    while (found == false && idx < size) {
      Byte element = (Byte) get(idx);
      if (element == search[0]) {
        found = true;
        for (int test = 1; test < len; test++) {
          element = (Byte) get(idx + test);
          if (element != search[test]) {
            found = false;
            break;
          }
        }
      }
      idx++;
    }
    if (found) {
      // The loop increments idx once more after the match succeeds, so one step back gives the
      // match start. Only the first occurrence is replaced, and nothing changes when there is no
      // match.
      idx--;
      removeRange(idx, idx + len);
      int i = idx;
      for (; i < (idx + max); i++) {
        add(i, new Byte(addString[i - idx]));
      }
    }
  }

  public byte[] getElement(String label) {
    String startLabel = "<" + label + ">";
    String endLabel = "</" + label + ">";
    byte[] content = null;
    int start = find(startLabel);
    if (start > -1) {
      int end = find(endLabel);
      // Skips the opening tag. For "<n>42</n>", start is 0, startIdx is 3 and end is 5, giving the
      // two bytes of "42". A missing end tag (end -1) or an empty element returns null.
      int startIdx = start + label.length() + 2;
      int endIdx = end;
      if (endIdx > startIdx) {
        content = new byte[endIdx - startIdx];
        for (int idx = startIdx; idx < endIdx; idx++) {
          content[idx - startIdx] = (Byte) get(idx);
        }
      }
    }
    return (content);
  }

  public int find(String search) {
    int start = 0;
    int len = search.length();
    byte[] bytes = search.getBytes();
    boolean found = false;
    int idx = start;
    // Example: contents "a<b>" and search "<b>" give a bound of 2; the match is found at idx 1,
    // idx then advances to 2, and the method returns 1.
    int size = size() - len + 1;
    while (found == false && idx < size) {
      Byte element = (Byte) get(idx);
      if (element == bytes[0]) {
        found = true;
        for (int test = 1; test < len; test++) {
          element = (Byte) get(idx + test);
          if (element != bytes[test]) {
            found = false;
            break;
          }
        }
      }
      idx++;
    }
    return (found ? idx - 1 : -1);
  }

  public void appendString(String text) {
    int size = text.getBytes().length;
    byte[] list = text.getBytes();
    for (int idx = 0; idx < size; idx++) {
      add(new Byte(list[idx]));
      // Every 100000 bytes, starting with the first, progress is printed and a garbage collection
      // is requested.
      if (idx % 100000 == 0) {
        System.out.println("completed " + idx);
        Runtime rt = Runtime.getRuntime();
        rt.gc();
      }
    }
  }

  public void appendBytes(byte[] content) {
    for (byte item : content) {
      add(item);
    }
  }

  /**
   * Copies at most size bytes, so a size beyond the array length is reduced to the length.
   */
  public void appendBytes(byte[] content, int size) {
    int len = content.length;
    if (len < size) {
      size = len;
    }
    for (int idx = 0; idx < size; idx++) {
      add(content[idx]);
    }
  }

  public void appendBytes(byte[] content, int start, int len) {
    int end;

    if (content == null) {
      return;
    }
    // A null array is ignored, and the end is clipped to the array length, so start 4 with len 10
    // on a 6-byte array copies bytes 4 and 5.
    end = start + len;
    if (end > content.length) {
      end = content.length;
    }
    for (int idx = start; idx < end; idx++) {
      add(content[idx]);
    }
  }
}
