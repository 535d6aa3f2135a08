/*
 * Collects timestamped samples: each accepted call to feed pushes its values through the matching
 * smoothing filters, bumps a sample counter and updates a running mean of the gap between
 * consecutive timestamps. All state sits in MutableStateFlows, and the counter and the mean are
 * changed through compare-and-set retry loops.
 */
package ru.fp.sdk.corext;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public abstract class SampleAccumulator {
    public boolean active;
    public final TimeSource timeSource;
    public final SampleListener listener;
    public final MutableStateFlow<Integer> sampleCount;
    public final MutableStateFlow<Long> minInterval;
    public final MutableStateFlow<Long> lastTimestamp;
    public final MutableStateFlow<Float> averageValue;
    public final MutableStateFlow<SmoothingFilter[]> filters;

    public SampleAccumulator(TimeSource timeSource, long minInterval, SmoothingFilter[] filters, SampleListener listener) {
        this.timeSource = timeSource;
        this.listener = listener;
        this.sampleCount = StateFlowKt.MutableStateFlow(0);
        this.minInterval = StateFlowKt.MutableStateFlow(minInterval);
        this.lastTimestamp = StateFlowKt.MutableStateFlow(0L);
        this.averageValue = StateFlowKt.MutableStateFlow(0.0F);
        this.filters = StateFlowKt.MutableStateFlow(filters);
    }

    public void feed(long timestamp, float[] values) {
        // A sample whose timestamp is below the current minInterval value is dropped before any
        // filter or counter changes.
        if (timestamp < this.minInterval.getValue()) return;

        int i = 0;
        // values[i] goes to filters[i], so more values than filters throws
        // ArrayIndexOutOfBoundsException.
        for (int length = values.length; i < length; ++i) {
            this.filters.getValue()[i].update(values[i]);
        }

        MutableStateFlow<Integer> count = this.sampleCount;
        Integer current;
        do {
            current = count.getValue();
        } while (!count.compareAndSet(current, current + 1));
        int n = current + 1;
        long previousTimestamp = this.lastTimestamp.getValue();

        // For timestamps 100, 130 and 170, the second sample sets the mean to 30 and the third to
        // (30*1 + 40)/2 = 35; the first only records its timestamp, since lastTimestamp starts at
        // 0.
        if (n > 1) {
            // Running mean of the gap between consecutive timestamps
            MutableStateFlow<Float> average = this.averageValue;
            Float previous;
            do {
                previous = average.getValue();
            } while (!average.compareAndSet(previous,
                    (previous * (n - 2) + (timestamp - previousTimestamp))
                            / (n - 1)));
        }

        // Stored last, so the next call measures its gap from this timestamp.
        this.lastTimestamp.setValue(timestamp);
    }
}
