/*
 * Base list adapter over IndexData items: setItems replaces the list, optionally reversed, and
 * refreshes the views, and indexOfId finds an item by a linear search on ids.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.belnevio.reader.lib.model.IndexData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class IndexDataAdapter<T extends IndexData> extends BaseAdapter {
   protected final List<T> items = new ArrayList<T>();

   public IndexDataAdapter() {
   }

   /**
    * Returns -1 for an empty or unknown id, so a miss is told apart from the first item.
    */
   public int indexOfId(String id) {
      int index = 0;
      if (TextUtils.isEmpty(id)) {
         return -1;
      } else {
         while(index < this.items.size()) {
            if (id.equals(this.items.get(index).getId())) {
               return index;
            }

            ++index;
         }

         return -1;
      }
   }

   @Override
   public long getItemId(int position) {
      // Ids are positions, so they change whenever setItems reorders or replaces the list.
      return position;
   }

   @Override
   public int getCount() {
      return this.items.size();
   }

   public T getItemAt(int position) {
      return this.items.get(position);
   }

   @Override
   public Object getItem(int position) {
      return this.getItemAt(position);
   }

   public void setItems(List<T> items, boolean keepOrder) {
      this.items.clear();
      this.items.addAll(items);
      // With keepOrder false the copy is reversed; for example, [a, b, c] is shown as [c, b, a].
      if (!keepOrder) {
         Collections.reverse(this.items);
      }

      this.notifyDataSetChanged();
   }
}
