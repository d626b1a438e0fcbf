/**
 * Pseudo-random generator built on RC4. The constructor runs RC4 key scheduling over the key
 * bytes, and each nextByte call advances the keystream by one byte; nextInt packs four of these
 * bytes.
 */
public class Rc4Random {

    public int[] state = new int[256];
    public int streamI = 0;
    public int streamJ = 0;

    public void swap(int i, int j) {
        int temp = state[i];
        state[i] = state[j];
        state[j] = temp;
    }

    public int nextByte() {
        streamI = (streamI + 1) & 0xff;
        streamJ = (streamJ + state[streamI]) & 0xff;
        swap(streamI, streamJ);
        int index = (state[streamI] + state[streamJ]) & 0xff;
        return state[index];
    }

    public int nextInt() {
        // The first byte drawn becomes the lowest and the last fills the top eight bits, so
        // results can be negative.
        return nextByte() + (nextByte() << 8) // 
                + (nextByte() << 16) + (nextByte() << 24);
    }
    
    public Rc4Random(byte[] key) {
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // Key bytes are signed, but the mask with 255 keeps j in 0..255. An empty key makes i
            // % key.length throw ArithmeticException.
            j = (j + state[i] + key[i % key.length]) & 255;
            swap(i, j);
        }
    }
}
