package games.my.mrgs;

import java.util.ArrayList;

/**
 * The SDK's untyped list, as parsed from a JSON array.
 */
public class MRGSList extends ArrayList<Object> {
}
