/*
 * A mutable ReaderViewHost that hands a reader client, canvas, paint and parent FrameLayout to
 * line rendering; LineText.render reads its paint and canvas from this host. Every field except
 * the client can be swapped through setters that return this, so one instance can be chained and
 * reused across renders. The unique id is kept alongside these and can also be replaced.
 */
package com.belnevio.reader.lib.model;

import android.graphics.Canvas;
import android.text.TextPaint;
import android.widget.FrameLayout;

import unnamed.ReaderClient;
import unnamed.ReaderViewHost;

public class UpdatableRenderArgs implements ReaderViewHost {

    /**
     * Fixed at construction; this is the only field without a setter.
     */
    private final ReaderClient readerClient;
    private String uniqueId;
    private FrameLayout frameLayout;
    private Canvas canvas;
    private TextPaint paint;

    public UpdatableRenderArgs(ReaderClient readerClient, String uniqueId, FrameLayout frameLayout, Canvas canvas, TextPaint paint) {
        this.readerClient = readerClient;
        this.uniqueId = uniqueId;
        this.frameLayout = frameLayout;
        this.canvas = canvas;
        this.paint = paint;
    }

    public UpdatableRenderArgs setFrameLayout(FrameLayout newLayout) {
        this.frameLayout = newLayout;
        return this;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public UpdatableRenderArgs setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    @Override
    public FrameLayout getParent() {
        return frameLayout;
    }

    @Override
    public Canvas getCanvas() {
        return canvas;
    }

    public UpdatableRenderArgs setCanvas(Canvas canvas) {
        this.canvas = canvas;
        return this;
    }

    @Override
    public TextPaint getPaint() {
        return paint;
    }

    public UpdatableRenderArgs setPaint(TextPaint paint) {
        this.paint = paint;
        return this;
    }

    @Override
    public ReaderClient getReaderClient() {
        return readerClient;
    }

}
