/*
 * Provides the shared buffer and driving logic for a block-based binary-to-text codec. Subclasses
 * implement encodeBlock, decodeBlock and isInAlphabet and write their output into buffer at
 * bufferPos. This class grows the buffer, runs each whole-array encode or decode, and copies the
 * results out. Every encode or decode starts with reset, so no state carries over between calls,
 * but the shared mutable fields mean one instance must not serve two threads at once.
 */
package prirelor.gmmp.util.codec;

import prirelor.gmmp.util.StringUtil;

public abstract class BaseNCodec
{
  /**
   * The output buffer is null until space is first requested, and it is set back to null once
   * readResults has drained it.
   */
  protected byte[] buffer;

  protected int bufferPos;

  private int readPos;

  /**
   * When this is set and no buffer remains, readResults returns -1 instead of 0.
   */
  protected boolean eof;

  private final int unitBytes;

  private final int encodedUnit;

  protected int lineLength;

  private final int chunkSize;

  protected final int lineSeparatorLength;

  protected BaseNCodec(final int unitBytes, final int encodedUnit, final int lineLength, final int chunkSize)
  {
    this.unitBytes = unitBytes;
    this.encodedUnit = encodedUnit;
    // lineLength is rounded down to a multiple of encodedUnit, for example 75 with encodedUnit 4
    // gives 72. The result is 0 unless both lineLength and chunkSize are positive.
    this.lineSeparatorLength = lineLength > 0 && chunkSize > 0 ? ( lineLength / encodedUnit ) * encodedUnit : 0;
    this.chunkSize = chunkSize;
  }

  int available()
  {
    return buffer != null ? bufferPos - readPos : 0;
  }

  protected int getDefaultBufferSize()
  {
    return 8192;
  }

  private void growBuffer()
  {
    if ( buffer == null )
    {
      // The first allocation uses getDefaultBufferSize, which is 8192 unless a subclass overrides
      // it.
      buffer = new byte[getDefaultBufferSize()];
      bufferPos = 0;
      readPos = 0;
    }
    else
    {
      // Doubling keeps the existing bytes at the same indices, so bufferPos and readPos stay
      // valid.
      final byte[] b = new byte[buffer.length * 2];
      System.arraycopy( buffer, 0, b, 0, buffer.length );
      buffer = b;
    }
  }

  protected void ensureBufferSize(final int size)
  {
    // Grows by at most one step per call: from null to the default size, or by one doubling when
    // fewer than size bytes are free after bufferPos.
    if ( ( buffer == null ) || ( buffer.length < bufferPos + size ) )
    {
      growBuffer();
    }
  }

  int readResults(final byte[] b, final int bPos, final int bAvail)
  {
    if ( buffer != null )
    {
      // Copies no more than the unread bytes or the caller's room, whichever is smaller. For
      // example, 10 unread bytes with bAvail 4 copies 4 and leaves 6.
      final int len = Math.min( available(), bAvail );
      System.arraycopy( buffer, readPos, b, bPos, len );
      readPos += len;
      if ( readPos >= bufferPos )
      {
        // Dropping a fully read buffer makes the next write start a fresh buffer at position 0.
        buffer = null;
      }
      return len;
    }
    return eof ? -1 : 0;
  }

  private void reset()
  {
    buffer = null;
    bufferPos = 0;
    readPos = 0;
    lineLength = 0;
    // modulus is cleared along with everything else, so partial state from a previous call cannot
    // reach the next one.
    modulus = 0;
    eof = false;
  }

  protected int modulus;

  public byte[] encode(final String pObject)
  {
    return encode( StringUtil.toUtf8Bytes( pObject ) );
  }

  public byte[] encode(final byte[] pObject)
  {
    reset();
    // Null or empty input is returned as the same reference, without calling encodeBlock.
    if ( pObject == null || pObject.length == 0 )
    {
      return pObject;
    }

    encodeBlock( pObject, 0, pObject.length );
    // The second call, with inAvail of -1, marks the end of input so the block routine can write
    // any final partial unit.
    encodeBlock( pObject, 0, -1 );

    // Sized to bufferPos, which counts everything written since reset, because nothing has been
    // read yet.
    final byte[] buf = new byte[bufferPos];
    readResults( buf, 0, buf.length );
    return buf;
  }

  public byte[] decode(final byte[] pObject)
  {
    reset();
    if ( pObject == null || pObject.length == 0 )
    {
      return pObject;
    }

    decodeBlock( pObject, 0, pObject.length );
    decodeBlock( pObject, 0, -1 );

    // Sized to the unread bytes only.
    final byte[] buf = new byte[bufferPos - readPos];
    readResults( buf, 0, buf.length );
    return buf;
  }

  /**
   * 61 is the ASCII code of '='.
   */
  protected final byte padByte = 61;

  abstract void encodeBlock(byte[] in, int inPos, int inAvail);

  abstract void decodeBlock(byte[] in, int inPos, int inAvail);

  protected abstract boolean isInAlphabet(byte value);

  protected boolean containsAlphabetOrPad(final byte[] arrayOctet)
  {
    if ( arrayOctet == null )
    {
      return false;
    }
    // Returns true at the first byte that is the pad or in the alphabet. A null or empty array
    // gives false.
    for ( final byte element : arrayOctet )
    {
      if ( padByte == element || isInAlphabet( element ) )
      {
        return true;
      }
    }
    return false;

  }

  public long getEncodedLength(final byte[] pArray)
  {
    // The input is rounded up to whole units. With unitBytes 3 and encodedUnit 4, 10 bytes make 4
    // units, or 16 output bytes. The (long) factor makes this product long arithmetic.
    long len = ( ( pArray.length + unitBytes - 1 ) / unitBytes ) * (long) encodedUnit;
    if ( lineSeparatorLength > 0 )
    {
      // chunkSize is added once for each started block of lineSeparatorLength. For example, 16
      // with lineSeparatorLength 76 and chunkSize 2 adds 2, giving 18.
      len += ( ( len + lineSeparatorLength - 1 ) / lineSeparatorLength ) * chunkSize;
    }

    return len;
  }
}
