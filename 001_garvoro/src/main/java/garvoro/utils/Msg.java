package garvoro.utils;

/**
 * Builds messages from a pattern: each '#' is replaced by the next argument, left to right.
 */
public final class Msg {

    private Msg() {
    }

    /**
     * The arguments are put in as they are, so they may hold '#', '$' or '\'. A '#' with no
     * argument left stays as it is.
     */
    public static String getMessage(String pattern, Object... args) {
        StringBuffer message = new StringBuffer();
        int arg = 0;
        for (int index = 0; index < pattern.length(); index++) {
            char c = pattern.charAt(index);
            if (c == '#' && args != null && arg < args.length) {
                message.append(String.valueOf(args[arg++]));
            } else {
                message.append(c);
            }
        }
        return message.toString();
    }
}
