// Stand-in for the chart library's engine factory: hands out the one shared chart engine.
package com.zk.echarts.engine;

public final class EchartsEngineManager {

    private static final EchartsEngine ENGINE = new EchartsEngine();

    private EchartsEngineManager() {
    }

    /** The shared engine; it keeps no per-request state. */
    public static EchartsEngine getEngine() {
        return ENGINE;
    }
}
