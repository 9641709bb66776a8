/*
 * Activity that only shows the page_exit layout and inherits all other behaviour from
 * MCatActivity.
 */
package zenvonex.armisix.m_cat;

import android.os.Bundle;

public class System_Exit extends MCatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_exit);
    }
}
