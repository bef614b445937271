/*
 * Reads an InputStream to its end and returns all of its bytes as one array. The method runs a
 * fixed program of int codes through a switch loop, where each code is one stack step against a
 * Frame. The frame's locals hold the input stream (slot 0), the ByteArrayOutputStream (slot 1),
 * the 4096-byte buffer (slot 2) and the last read count (slot 3). Values move between stack and
 * locals wrapped in GenericObject holders, and the loop ends only at the return step.
 */
package com.eldaza.sap.sdk.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import vot4java.runtime.Frame;
import vot4java.runtime.GenericObject;
import vot4java.runtime.StubObject;

public class IOUtils {

    /**
     * Length of the read buffer: 4096, so each read call asks for at most this many bytes.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Reads until InputStream.read returns -1, so an empty stream yields an empty array. Read
     * failures propagate as IOException, a null input fails at the first read call, and the stream
     * is not closed here.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        Frame frame = new Frame(4, 4);
        GenericObject inputHolder = new GenericObject();
        inputHolder.setObject(input);
        frame.setLocal(0, inputHolder);
        // The program creates the output stream into slot 1, allocates the buffer into slot 2,
        // stores 0 in slot 3 and jumps to position 23. There it pushes -1, the input and the
        // buffer, then reads. It duplicates the count, stores one copy in slot 3 and compares the
        // other with -1. Any other count jumps to position 15, which writes buffer[0..count)
        // before reading again. For a 10000-byte stream the counts could be 4096, 4096, 1808, then
        // -1, which falls through to toByteArray and return.
        int[] methodCodes = {
            -949599780, -1775175277, -1632271341, -18054418, 1, 474575776, 1768972006, 8, -3498797, 2,
            -1495705191, 529949125, 3, 1826741796, 23, 534345121, 1, -777462948, 2, -1495705191, -1021443257, 3,
            -891650225, 392045889, 1978120084, 0, -777462948, 2, 1761799591, -1775175277, 529949125, 3, -51370406,
            15, 534345121, 1, -1551259384, -1728683973
        };
        // Position in methodCodes: plain steps add 1, steps with an operand add 2, and jumps set
        // it to the operand.
        int index = 0;
        do {
            switch (methodCodes[index]) {
                // Pushes a placeholder for the object under construction; the dup and constructor
                // steps that follow replace both copies with the real stream.
                case -949599780: // new ByteArrayOutputStream (placeholder)
                    StubObject stubObject = new StubObject("java.io.ByteArrayOutputStream");
                    GenericObject stubHolder = new GenericObject();
                    stubHolder.setObject(stubObject);
                    frame.push(stubHolder);
                    index++;
                    break;
                case -1775175277: // dup
                    GenericObject top = frame.peek();
                    frame.push(top);
                    index++;
                    break;
                // Pops the placeholder and its duplicate and pushes one real stream, leaving a
                // single reference for the store into slot 1.
                case -1632271341: // invokespecial ByteArrayOutputStream.<init>
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    frame.pop();
                    frame.pop();
                    GenericObject baosHolder = new GenericObject();
                    baosHolder.setObject(baos);
                    frame.push(baosHolder);
                    index++;
                    break;
                case -18054418: // astore
                    GenericObject storedStream = frame.pop();
                    frame.setLocal(methodCodes[index + 1], storedStream);
                    index += 2;
                    break;
                case 1768972006: // newarray
                    // The size is the 4096 pushed just before; the next code is passed to
                    // GenericObject.newarray as the element type, and the read step casts the
                    // result to byte[].
                    int size = frame.pop().getInt();
                    int type = methodCodes[index + 1];
                    GenericObject array = new GenericObject();
                    array.newarray(size, type);
                    frame.push(array);
                    index += 2;
                    break;
                case -3498797: // astore
                    GenericObject storedBuffer = frame.pop();
                    frame.setLocal(methodCodes[index + 1], storedBuffer);
                    index += 2;
                    break;
                case -1021443257: // iload
                    GenericObject loadedCount = frame.getLocal(methodCodes[index + 1]);
                    frame.push(loadedCount);
                    index += 2;
                    break;
                case 529949125: // istore
                    // Copies the int into a new holder, so the slot does not share the holder that
                    // dup left on the stack.
                    int value = frame.pop().toInt();
                    GenericObject intHolder = new GenericObject();
                    intHolder.setInt(value);
                    frame.setLocal(methodCodes[index + 1], intHolder);
                    index += 2;
                    break;
                case -51370406: // if_icmpne
                    int right = frame.pop().toInt();
                    int left = frame.pop().toInt();
                    // -1 from read marks end of stream and falls through to the return sequence;
                    // any other count jumps back to the write step.
                    if (right != left) {
                        index = methodCodes[index + 1];
                    } else {
                        index += 2;
                    }
                    break;
                case 1761799591: // invokevirtual InputStream.read(byte[])
                    Object buffer = frame.pop().getObject();
                    GenericObject streamHolder = frame.pop();
                    // A count below the buffer length, or 0, is valid, and only that many bytes
                    // are written on the next pass.
                    int read = ((InputStream) streamHolder.getObject()).read((byte[]) buffer);
                    GenericObject readHolder = new GenericObject();
                    readHolder.setInt(read);
                    frame.push(readHolder);
                    index++;
                    break;
                case -891650225: // invokevirtual ByteArrayOutputStream.write(byte[], int, int)
                    // Operands come off in reverse push order: count, offset 0, buffer, then the
                    // output stream beneath them.
                    int length = frame.pop().getInt();
                    int offset = frame.pop().getInt();
                    Object data = frame.pop().getObject();
                    ((ByteArrayOutputStream) frame.pop().getObject()).write((byte[]) data, offset, length);
                    index++;
                    break;
                case -777462948: // aload
                    GenericObject loadedBuffer = frame.getLocal(methodCodes[index + 1]);
                    frame.push(loadedBuffer);
                    index += 2;
                    break;
                case 534345121: // aload
                    GenericObject loadedOutput = frame.getLocal(methodCodes[index + 1]);
                    frame.push(loadedOutput);
                    index += 2;
                    break;
                case 1978120084: // aload
                    GenericObject loadedInput = frame.getLocal(methodCodes[index + 1]);
                    frame.push(loadedInput);
                    index += 2;
                    break;
                case 474575776: // sipush buffer size
                    GenericObject sizeHolder = new GenericObject();
                    sizeHolder.setInt(DEFAULT_BUFFER_SIZE);
                    frame.push(sizeHolder);
                    index++;
                    break;
                case -1495705191: // iconst_0
                    GenericObject zeroHolder = new GenericObject();
                    zeroHolder.setInt(0);
                    frame.push(zeroHolder);
                    index++;
                    break;
                case 392045889: // iconst_m1
                    GenericObject endHolder = new GenericObject();
                    endHolder.setInt(-1);
                    frame.push(endHolder);
                    index++;
                    break;
                case -1551259384: // invokevirtual ByteArrayOutputStream.toByteArray()
                    byte[] bytes = ((ByteArrayOutputStream) frame.pop().getObject()).toByteArray();
                    GenericObject bytesHolder = new GenericObject();
                    bytesHolder.setObject(bytes);
                    frame.push(bytesHolder);
                    index++;
                    break;
                case -1728683973: // areturn
                    return (byte[]) frame.pop().getObject();
                // Used once, to skip the write on the first pass while slot 3 still holds 0.
                case 1826741796: // goto
                    index = methodCodes[index + 1];
                    break;
                default:
            }
        } while (true);
    }
}
