package kd.hdtc.hrbm.business;

/** Loads a data file of src/test/resources into the stand-ins, as HostExample does for its data file. */
public final class TestData {
    private TestData() {
    }

    public static void load(String resource) {
        try {
            Class.forName("HostExample").getMethod("load", String.class).invoke(null, "src/test/resources/" + resource);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
