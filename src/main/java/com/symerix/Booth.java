/*
 * Lets the user pick a puzzle in two steps and hands its core string back to the caller as the
 * activity result. The flag bFirst, shared by the activity and its inner adapter, sets the level.
 * While it is true, the list shows the eight fixed category titles, and a tap reads that
 * category's raw text file into the adapter's arrays and clears the flag. After that, a tap
 * returns the tapped row's strCore with RESULT_OK.
 */
package com.symerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Booth extends Activity {
  private EfficientAdapter myAdapter;
  private ListView myView;
  /**
   * True while category titles are shown and false while one category's puzzles are shown; the
   * adapter reads it on every count and row request.
   */
  private boolean bFirst;
  private static final String[] DATA = { 
    "★---1.趣味象棋(240局)", "★---2.基本杀法(41局)", 
    "★---3.基本战术(48局)", "★---4.中局杀法(153局)", 
    "★---5.烂柯神机(249局)", "★---6.江湖百局秘谱(100局)", 
    "★---7.象局汇存(50局)", "★---8.橘中秘(137局)" 
  };
  private class ViewHolder {
    TextView text;
    ImageView icon;
  }

  private class EfficientAdapter extends BaseAdapter {
    /**
     * Parallel arrays indexed by row: strText holds the shown title and strCore the string
     * returned on tap, both filled by GetTxt.
     */
    private String strText[] = new String[500];
    public String strCore[] = new String[500];
    private LayoutInflater mInflater;
    private Bitmap mIcon1;
    private int nTotal;

    /**
     * Rebuilds the puzzle rows from a raw resource, one row per line, counting from zero in
     * nTotal. The resource must have at most 500 lines, each containing a ';' because s[1] is
     * read. For "xyz;Title" the row shows Title and returns xyz. A read error is printed and
     * leaves nTotal at the rows read so far.
     */
    public void GetTxt(int src) {
      try {
        for (int i = 0; i < 500; i++) {
          strText[0] = strCore[0] = null;
        }
        InputStream ins = getResources().openRawResource(src);
        InputStreamReader inputReader = new InputStreamReader(ins);
        BufferedReader bufReader = new BufferedReader(inputReader);
        nTotal = 0;
        String line = bufReader.readLine();
        // each line is "<core>;<title>"
        while (null != line) {
          String[] s = line.split(";");
          strCore[nTotal] = s[0];
          strText[nTotal] = s[1];
          nTotal++;
          line = bufReader.readLine();
        }
        bufReader.close();
        inputReader.close();
        ins.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    public EfficientAdapter(Context context) {
      strText = new String[500];
      strCore = new String[500];
      mInflater = LayoutInflater.from(context);
      mIcon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon2);
    }

    /**
     * Eight rows at the category level, otherwise the count from the last GetTxt.
     */
    public int getCount() {
      if (bFirst)
        return DATA.length;
      return nTotal;
    }

    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
        holder = new ViewHolder();
        holder.text = (TextView) convertView.findViewById(R.id.text);
        holder.icon = (ImageView) convertView.findViewById(R.id.icon);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      if (bFirst) {
        holder.text.setText(DATA[position]);
      } else {
        holder.text.setText(strText[position]);
      }
      holder.icon.setImageBitmap(mIcon1);
      return convertView;
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.rabsel);
    bFirst = true;
    myAdapter = new EfficientAdapter(this.getApplicationContext());
    myView = (ListView) this.findViewById(R.id.myList);
    myView.setAdapter(myAdapter);
    myView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (bFirst) {
          bFirst = false;
          // Detaching the adapter and attaching it again after the load makes the list ask for a
          // new count and redraw every row under the new bFirst.
          myView.setAdapter(null);
          // Positions 0 to 7 match the DATA entries and the raw files a to h in order.
          if (position == 0) {
            myAdapter.GetTxt(R.raw.a);
          } else if (position == 1) {
            myAdapter.GetTxt(R.raw.b);
          } else if (position == 2) {
            myAdapter.GetTxt(R.raw.c);
          } else if (position == 3) {
            myAdapter.GetTxt(R.raw.d);
          } else if (position == 4) {
            myAdapter.GetTxt(R.raw.e);
          } else if (position == 5) {
            myAdapter.GetTxt(R.raw.f);
          } else if (position == 6) {
            myAdapter.GetTxt(R.raw.g);
          } else if (position == 7) {
            myAdapter.GetTxt(R.raw.h);
          }
          myView.setAdapter(myAdapter);
        } else {
          Intent intent = new Intent();
          intent.putExtra("strCore", myAdapter.strCore[position]);
          setResult(RESULT_OK, intent);
          finish();
        }

      }

    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean bRes = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // At the puzzle level Back is consumed and the categories return through the same detach and
      // reattach; the loaded rows stay until the next GetTxt.
      if (!bFirst) {
        myView.setAdapter(null);
        bFirst = true;
        myView.setAdapter(myAdapter);
        bRes = true;
      } else {
        Intent intent = new Intent();
        // Shorter than the five characters both callers require, so nothing is loaded.
        intent.putExtra("strCore", "s");
        setResult(RESULT_OK, intent);
        finish();
        bRes = super.onKeyDown(keyCode, event);
      }

    } else
      bRes = super.onKeyDown(keyCode, event);
    return bRes;
  }
}
