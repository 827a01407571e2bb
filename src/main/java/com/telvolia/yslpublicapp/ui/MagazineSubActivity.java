/*
 * Shows a static screen titled with an order-detail caption whose only wired control is the back
 * button.
 */
package com.telvolia.yslpublicapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;

public class MagazineSubActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazinesub);
        
        ((TextView)findViewById(R.id.txtTitle)).setText("订单详情");
        
        findViewById(R.id.navBack).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        // The base handler runs first; navBack then goes through onBackPressed.
        super.onClick(v);
        
        switch(v.getId())
        {
            case R.id.navBack:
                onBackPressed();
                break;
        }
    };
}
