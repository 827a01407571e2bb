package com.telvolia.yslpublicapp.ui.eshop;

import com.telvolia.yslpublicapp.ui.BaseActivity;

public class EShopCartActivity extends BaseActivity {
}
