/*
 * A line that owns an ordered list of blocks and forwards its visibility, attach/detach and render
 * callbacks to each block in list order, skipping null entries. Blocks get visibility only through
 * AbsLine.dispatchVisibility. They therefore see onVisible and onInvisible only after the line has
 * rendered, and only when the line's state changes.
 */
package com.belnevio.reader.lib.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.ReaderViewHost;

public abstract class BaseBlockLine extends AbsLine {
    protected List<AbsBlock> mBlocks = new ArrayList<>();

    public void addBlock(AbsBlock absBlock) {
        mBlocks.add(absBlock);
    }

    /**
     * Removes only the first block equal to the argument.
     */
    public void removeBlock(AbsBlock absBlock) {
        mBlocks.remove(absBlock);
    }

    public void clearBlock() {
        mBlocks.clear();
    }

    /**
     * Returns the live list, not a copy; changes made through it affect later dispatches.
     */
    public List<AbsBlock> getBlockList() {
        return mBlocks;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Null entries are skipped because addBlock does not reject them.
        for (AbsBlock block : mBlocks) {
            if (block == null) {
                continue;
            }
            block.onVisible();
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        for (AbsBlock block : mBlocks) {
            if (block == null) {
                continue;
            }
            block.onInvisible();
        }
    }

    @Override
    public void onAttachToPageData() {
        super.onAttachToPageData();
        for (AbsBlock block : mBlocks) {
            if (block == null) {
                continue;
            }
            block.onAttachToPageData();
        }
    }

    @Override
    public void onDetachToPageData() {
        super.onDetachToPageData();
        for (AbsBlock block : mBlocks) {
            if (block == null) {
                continue;
            }
            block.onDetachToPageData();
        }
    }

    @Override
    protected void render(ReaderViewHost readerViewHost) {
        for (AbsBlock block : mBlocks) {
            if (block == null) {
                continue;
            }
            block.render(readerViewHost);
        }
    }
}
