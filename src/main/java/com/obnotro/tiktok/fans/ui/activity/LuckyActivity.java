/*
 * Builds a list in onCreate from the remotely configured products, keeping those tagged
 * LUCKY_DRAW, and shows it through ProductAdapter with this activity as the selection listener. A
 * pick starts PayActivity with the product id and "coin" as the purchase kind.
 */
package com.obnotro.tiktok.fans.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnotro.tiktok.fans.adapter.ProductAdapter;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.tiktok.followers.likes.mania.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lucky draw: the store's lucky-draw products; a pick is paid in PayActivity like a coin product,
 * whose success text for this tag names the shares won.
 */
public class LuckyActivity extends AppCompatActivity implements OnSelectedListener<ProductItem> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky);
        findViewById(R.id.tvLuckyBack).setOnClickListener(v -> finish());

        List<ProductItem> items = new ArrayList<>();
        // The config is read once here, so later config changes do not appear until the screen is
        // reopened; a config with no lucky-draw items shows an empty list.
        for (ProductItem item : RemoteConfig.productsConfig) {
            if (item.tag == ProductItem.LUCKY_DRAW) {
                items.add(item);
            }
        }
        RecyclerView list = findViewById(R.id.luckyList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ProductAdapter(this, items, this));
    }

    @Override
    public void selectItem(ProductItem item) {
        Intent intent = new Intent(this, PayActivity.class);
        // PayActivity must read the same extra keys, "productId" and "iapBuy".
        intent.putExtra("productId", item.productId);
        intent.putExtra("iapBuy", "coin");
        startActivity(intent);
    }
}
