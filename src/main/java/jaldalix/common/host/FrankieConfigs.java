package jaldalix.common.host;

/** Where Frankie asks for the patch list. */
public class FrankieConfigs {
    public static volatile String configUrl;
}
