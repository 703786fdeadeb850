// Stand-in for the game's native side (the Unity game): stubs/native/igame.c hands it every message the app sends.
package igame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Game {
    /** Every message the game was told, oldest first: element 0 is the id, the rest its arguments. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

    private Game() {}

    static void told(int id, String[] args) {
        String[] m = new String[args.length + 1];
        m[0] = String.valueOf(id);
        System.arraycopy(args, 0, m, 1, args.length);
        messages.add(m);
    }

    /** The newest message with this id (its arguments), or null. */
    public static String[] last(int id) {
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                String[] m = messages.get(i);
                if (m[0].equals(String.valueOf(id))) {
                    String[] args = new String[m.length - 1];
                    System.arraycopy(m, 1, args, 0, args.length);
                    return args;
                }
            }
        }
        return null;
    }
}
