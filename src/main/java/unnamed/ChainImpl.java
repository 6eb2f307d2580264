/*
 * Runs a list of pagers as a chain: each proceed call hands the args to the pager at index, inside
 * a new chain that points at the next pager.
 */
package unnamed;

import java.util.List;

public class ChainImpl implements Pager.Chain {
    private final PagingArgs args;
    private final List<Pager> pagers;
    private final int index;

    public ChainImpl(PagingArgs args, List<Pager> pagers, int index) {
        this.args = args;
        this.pagers = pagers;
        this.index = index;
    }

    @Override
    public PagingArgs getArgs() {
        return args;
    }

    @Override
    public PagingResult proceed(PagingArgs args) {
        // Past the last pager this get throws, so the final pager has to return a result without
        // calling proceed.
        return pagers.get(index).process(new ChainImpl(args, pagers, index + 1));
    }
}
