/*
 * One paging step: it reads the chain's args and returns pages.
 */
package unnamed;

/**
 * 拆页接口，加工行数据生成页面列表
 */
public interface Pager {

    interface Chain {
        PagingArgs getArgs();

        PagingResult proceed(PagingArgs args);
    }

    PagingResult process(Chain chain);
}
