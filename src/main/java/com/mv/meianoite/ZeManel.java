/*
 * Runs the main screen: five tappable presenter images that, when one is tapped, play a voice
 * clip, slide the other four away and open a scrolling panel with that presenter's entry from the
 * local Database. The panel offers prev/next episode buttons and external link buttons. The back
 * key runs the same animation in reverse. At start the database is synced over HTTP on a worker
 * thread when it is empty or more than a day old, and the result is applied on the UI thread
 * through a Handler. The status and apre fields record which view is showing, and they stay
 * consistent only when every open and close goes through animador.
 */
package com.mv.meianoite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ZeManel extends Activity 
{
	/**
	 * The five tappable images; each click listener passes its own image as animador's second
	 * image, so that one stays while the other four slide away.
	 */
	ImageView imagemDia1;
	ImageView imagemDia2;
	ImageView imagemDia3;
	ImageView imagemDia4;
	ImageView imagemDia5;
	
	/**
	 * Left edges read once in onCreate and passed to animador as the start and return points of
	 * each slide; nothing in this class reads them again.
	 */
	int imagemDia1Left;
	int imagemDia2Left;
	int imagemDia3Left;
	int imagemDia4Left;
	int imagemDia5Left;
	
	int height;
	/**
	 * Screen width, used as the distance the four non-tapped images slide to and come back from.
	 */
	int width;
	
	/**
	 * True while all five images are shown; animador flips it on every call, so false means the
	 * episode panel is open and the back key should close it.
	 */
	boolean status = true;
	/**
	 * One shared player; play_musica releases and replaces it for each clip, onPause stops it and
	 * onDestroy releases it.
	 */
	MediaPlayer mp = null;
	/**
	 * Resource id of the last randomly chosen clip, so play_musica never plays the same one twice
	 * in a row; 0 until the first random clip.
	 */
	int lastone = 0;

	/**
	 * Panel holding the episode text, made visible only after the zoom ends and hidden again
	 * before the images return.
	 */
	LinearLayout lv;
	ScrollView sv;
	Database db;
	Imagens img;
	ProgressDialog progressDialog = null;

    /**
     * Text written by the worker thread in actualizarBD and read by updateBD on the UI thread;
     * null marks a failed download.
     */
    String veio = null;
	/**
	 * Set while a sync is running so the refresh menu item does not start a second one; cleared in
	 * updateBD.
	 */
	boolean actualizando = false;
	
	int apre = -1; // indica qual o apresentador que esta a ser mostrado 
	
    /**
     * Holds the last successful sync time and the two sound options read by play_musica.
     */
    SharedPreferences PREFS;
    SharedPreferences.Editor EDITOR;
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
  	  	this.requestWindowFeature(Window.FEATURE_NO_TITLE); // nao mostra titulo
        setContentView(R.layout.main);
       	
        // Configuracoes e configurador
       	PREFS = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_WORLD_READABLE);
       	EDITOR = PREFS.edit();
       	
       	
        // BD
       	db = new Database(this);
       	db.open();
   	    // Syncs when the table is empty or the last successful sync is more than 86400000 ms (24
   	    // hours) old; with no stored time the default 0 makes the gap huge, so a first run always
   	    // syncs. For example, a gap of 90000000 ms triggers a sync. The sync runs in the
   	    // background, so onCreate continues with the old or empty data.
   	    if(db.numRegistos() == 0 || (new Date()).getTime() - PREFS.getLong("Última Actualização", 0) > 86400000) 
   	       	actualizarBD();
   	    
   	    
        // Descobre as dimensoes do ecra
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
        width = display.getWidth(); 
        height = display.getHeight();
        
        // Initial player so the first play_musica call has something to stop and release.
        mp = new MediaPlayer();
        
        
        // Link aos objectos gerados
       	lv = (LinearLayout) this.findViewById(R.id.ViewTexto);       
        img = new Imagens(getBaseContext());

       	
       	
        // Ao tocar no logo abre o ecra de partilha
       	ImageView il = (ImageView) findViewById(R.id.ImagemLogo); 
        il.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				
				Intent i = new Intent(ZeManel.this, Partilhar.class);
				startActivity(i);	
			}		
        });
        
        
        
        
        sv = (ScrollView) findViewById(R.id.ScrollView); 
        imagemDia1 = (ImageView) findViewById(R.id.ImagemDia1); 
        imagemDia2 = (ImageView) findViewById(R.id.ImagemDia2); 
        imagemDia3 = (ImageView) findViewById(R.id.ImagemDia3); 
        imagemDia4 = (ImageView) findViewById(R.id.ImagemDia4); 
        imagemDia5 = (ImageView) findViewById(R.id.ImagemDia5); 
 
        
        imagemDia1Left = imagemDia1.getLeft();
        imagemDia2Left = imagemDia2.getLeft();
        imagemDia3Left = imagemDia3.getLeft();
        imagemDia4Left = imagemDia4.getLeft();
        imagemDia5Left = imagemDia5.getLeft();
        
        // Each listener puts its own image and left edge in the second slot and the other four in
        // order in the rest; onKeyDown repeats these exact argument lists to close the panel.
        imagemDia1.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) {animador(1, imagemDia2Left, imagemDia1Left, imagemDia3Left, imagemDia4Left, imagemDia5Left, imagemDia2, imagemDia1, imagemDia3, imagemDia4, imagemDia5);}		
        });
        
        imagemDia2.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) {animador(2, imagemDia1Left, imagemDia2Left, imagemDia3Left, imagemDia4Left, imagemDia5Left, imagemDia1, imagemDia2, imagemDia3, imagemDia4, imagemDia5);}		
        });
 
        imagemDia3.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) {animador(3, imagemDia1Left, imagemDia3Left, imagemDia2Left, imagemDia4Left, imagemDia5Left, imagemDia1, imagemDia3, imagemDia2, imagemDia4, imagemDia5);}		
        });
        
        imagemDia4.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) {animador(4, imagemDia1Left, imagemDia4Left, imagemDia2Left, imagemDia3Left, imagemDia5Left, imagemDia1, imagemDia4, imagemDia2, imagemDia3, imagemDia5);}		
        });
      
        imagemDia5.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) {animador(5, imagemDia1Left, imagemDia5Left, imagemDia2Left, imagemDia3Left, imagemDia4Left, imagemDia1, imagemDia5, imagemDia2, imagemDia3, imagemDia4);}		
        });
        
        // Even odds between the two intro clips; a positive resource id makes play_musica play it
        // directly and leaves lastone untouched.
        if (Math.random() > 0.5)
        	play_musica(R.raw.intro1);
        else
           	play_musica(R.raw.intro2);
    }
	
    
    
    
    public boolean onCreateOptionsMenu(Menu menu)
    {
		super.onCreateOptionsMenu(menu); 	 
		getMenuInflater().inflate(R.menu.menu, menu); 
    	return true;			
   	}
    
    
    
    
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	
    	// Every branch, including an unknown id, reports the item as handled by returning true.
    	switch (item.getItemId()) 
		{
			case R.id.opcoes: 				
				Intent i = new Intent(ZeManel.this, Opcoes.class);
				startActivity(i);	
				break;			
			case R.id.refrescar:
				// Skipped while a sync is already running, so two downloads never write into veio
				// at once from this menu.
				if(!actualizando) 
					actualizarBD();
				break;
			case R.id.acerca: 
				
			  	AlertDialog alertDialog = new AlertDialog.Builder(this).create();  
			    alertDialog.setTitle("Sobre..."); 
			    // The about text is an HTML string resource rendered through Html.fromHtml.
			    alertDialog.setMessage(Html.fromHtml(getResources().getString(R.string.Acerca)));
			    alertDialog.setButton("Fechar", new DialogInterface.OnClickListener() { // define o botao
			    public void onClick(DialogInterface dialog, int whichButton) { setResult(RESULT_OK); } }); 
			    alertDialog.show();
				break;
    	}
    	return(true);
    }
    
        
    
    
    /**
     * Toggles between the grid and the detail view for one presenter. Callers put the tapped image
     * and its left edge in slot 2 and the other four in slots 1, 3, 4 and 5, which all get the
     * same slide. Each call flips status, so calls must alternate open and close with the same
     * arguments; onKeyDown relies on this to close what a tap opened.
     */
    private void animador(final int apresentador, final int left1, final int left2, final int left3, final int left4, final int left5, final ImageView image1, final ImageView image2, final ImageView image3, final ImageView image4, final ImageView image5) 
    {
       	final AnimationSet set = new AnimationSet(true); // cria o set de animacoes a ser aplicado na imagem
       	
    	status = !status;
    	if (!status)	
    	{
    		// Records the tapped slot for onKeyDown; escreveEpisodio takes the presenter id from
    		// the row instead.
    		apre = apresentador;
    		
    		// 0 asks play_musica for a random clip rather than a given one.
    		play_musica(0);
       		// Episode 0 means load the presenter's own row rather than a specific episode.
       		escreveEpisodio(apresentador, 0);
        	
       		// Accao a ser executada na imagem1 (esvai para a direita)
            Animation anim1 = new TranslateAnimation(left1, width, 0, 0);
            
            // Accao a ser executada na imagem2 (cresce)
    		Animation anim2 = new ScaleAnimation(1, 1.2f, 1, 1.2f, 0.5f, 0.5f);
            
            // Accao a ser executada na imagem3 (esvai para a direita)
            Animation anim3 = new TranslateAnimation(left3, width, 0, 0);	
            
            // Accao a ser executada na imagem4 (esvai para a direita)
            Animation anim4 = new TranslateAnimation(left4, width, 0, 0);
             
            // Accao a ser executada na imagem5 (esvai para a direita)
            Animation anim5 = new TranslateAnimation(left5, width, 0, 0);	             
 
            // Accao a ser executada na imagem2 (mover para 0)
            Animation anim = new TranslateAnimation(left2, 0, 0, 0);	
    		
            // Indica a duracao das animacoes
            anim1.setDuration(1000);
            anim2.setDuration(1000);
            anim3.setDuration(1000);
            anim4.setDuration(1000);
            anim5.setDuration(1000);
            
            // Indica que deve continuar a aplicar a animacao apos esta realmente ter ocorrido
            anim1.setFillAfter(true);
            // The zoom has no fill after, so the tapped image returns to its normal size when it
            // ends.
            anim2.setFillAfter(false);
            anim3.setFillAfter(true);
            anim4.setFillAfter(true);
            anim5.setFillAfter(true);

            if (anim != null) 
            {
                anim.setDuration(1000);
                anim.setFillBefore(true);
            }		
        	
            set.addAnimation(anim);
            
        	// Inicia as animacoes
            image1.startAnimation(anim1);
            image2.startAnimation(anim2);
            image3.startAnimation(anim3);
            image4.startAnimation(anim4);
            image5.startAnimation(anim5);
	       	
            // Runs when the 1000 ms zoom finishes: the four slid-away images are removed from
            // layout and the text panel takes their place.
            anim2.setAnimationListener(new Animation.AnimationListener() 
            {
	     	     public void onAnimationEnd(Animation animation) 
			        {
	     	        image1.setVisibility(View.GONE);
            		image3.setVisibility(View.GONE);
            		image4.setVisibility(View.GONE);
            		image5.setVisibility(View.GONE);
	    	    	 
            		lv.setVisibility(View.VISIBLE);
			        }
			 
			        public void onAnimationRepeat(Animation animation) {}
			        public void onAnimationStart(Animation animation) {}
            });
    	}
    	else 
    	{
    		// Cleared so onKeyDown treats the grid as shown.
    		apre = -1;
    		
    		// Accao a ser executada na imagem1 (volta da direita)
            final Animation anim1 = new TranslateAnimation(width, left1, 0, 0);
            
            // Accao a ser executada na imagem3 (volta da direita)
            final Animation anim3 = new TranslateAnimation(width, left3, 0, 0);
            
            // Accao a ser executada na imagem4 (volta da direita)
            final Animation anim4 = new TranslateAnimation(width, left4, 0, 0);
              
            // Accao a ser executada na imagem5 (volta da direita)
            final Animation anim5 = new TranslateAnimation(width, left5, 0, 0);
            
            // Indica a duracao das animacoes
            anim1.setDuration(1000);
            anim3.setDuration(1000);
            anim4.setDuration(1000);
            anim5.setDuration(1000);
           
            // Indica que deve continuar a aplicar a animacao apos esta realmente ter ocorrido
            anim1.setFillAfter(true);
            anim3.setFillAfter(true);
            anim4.setFillAfter(true);
            anim5.setFillAfter(true);

            
            // Accao a ser executada na imagem2 (volta de 0 para a posicao original)
            Animation anim = new TranslateAnimation(0, left2, 0, 0);	
    		
            // Indica a duracao e que deve continuar a aplicar a animacao apos esta realmente ter ocorrido
            anim.setDuration(1000);
            anim.setFillAfter(true);
          
            // Only the tapped image moves first; the other four start their return only from this
            // animation's end callback.
            image2.startAnimation(anim);
           
      		anim.setAnimationListener(new Animation.AnimationListener() 
      		{
    			public void onAnimationEnd(Animation animation) 
				{  					
  					// The panel is hidden before the four images become visible, so the two never
  					// show together.
  					lv.setVisibility(View.GONE);
   
					image1.setVisibility(View.VISIBLE);
  					image3.setVisibility(View.VISIBLE);
					image4.setVisibility(View.VISIBLE);
					image5.setVisibility(View.VISIBLE);
   
  					// The images were GONE since the open animation, so they are made visible
  					// above before their slides back start.
  					image5.startAnimation(anim5);
				    image4.startAnimation(anim4);
				    image3.startAnimation(anim3);
				    image1.startAnimation(anim1);
  				}			 
  				
  				public void onAnimationRepeat(Animation animation) {}
  				public void onAnimationStart(Animation animation) {}
          	});
    	}
            
    }

    
    
    
   /**
    * Fills the detail panel for one row. episodio 0 loads the presenter's row through
    * db.getApresentador(apresentador); any other value loads that episode through db.getEpisodio
    * and ignores apresentador. The prev and next buttons call back into this method with neighbour
    * episode numbers, so navigation stays inside this one panel.
    */
   private void escreveEpisodio(final int apresentador, final int episodio) 
    {
    	Cursor c = null;
    	// Returns to the top so a newly loaded episode is read from the start.
    	sv.scrollTo(0, 0);
    	
 		try 
 		 {
	       	if(episodio == 0) 
	       		c = db.getApresentador(apresentador);
	       	else
	       		c = db.getEpisodio(episodio);
	       		
	       	// The activity manages the cursor's lifecycle, so it is not closed here.
	       	startManagingCursor(c);
	       	
		   	// The MN_APRE column holds the presenter id. It shadows the field, and the switch,
		   	// drawable name and links below use it rather than the tapped position.
		   	final int apre = Integer.valueOf(c.getString(Database.MN_APRE));
		   	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
		    	
		   	// Today's date in the same yyyy-MM-dd form as MN_DATA, so plain string comparison
		   	// orders the two dates.
		   	String hoje = df.format(new Date());
		    	
		   	int auxEp = c.getInt(Database.MN_EPISODIO);
	
			// Episodios a partir do 76 sao apresentados com a numeracao reduzida em 75
			if(auxEp >= 76)
		   		auxEp-=75;  

			String ep;
			// Two-digit episode part: series 2 with stored episode 80 gives auxEp 5 and the text
			// 2x05; stored episode 12 gives 2x12.
			if(auxEp > 9) 
				ep = String.valueOf(c.getInt(Database.MN_SERIE)) + "x" + auxEp; 
			else 
				ep = String.valueOf(c.getInt(Database.MN_SERIE)) + "x0" + auxEp; 
			
			String aux;
		   	// compareTo is above 0 only when today is after the stored date; on the broadcast day
		   	// itself the text still says it is to air.
		   	if(hoje.compareTo(c.getString(Database.MN_DATA)) > 0)
		   		aux = "Episódio " + ep + ", emitido em " + c.getString(Database.MN_DATA);
		   	else
		   		aux = "Episódio " + ep + ", a emitir em " + c.getString(Database.MN_DATA);
		   	aux += "<br>Verbo da semana: <b>" + c.getString(Database.MN_VERBO) + "</b>";
		   	    	
	    
		   	ImageView iv;
		   	iv = (ImageView) this.findViewById(R.id.ImagemApre); 
		   	
		   	// Obtem a imagem do apresentador pelo nome do recurso
		   	int resID = this.getResources().getIdentifier("com.mv.meianoite:drawable/apre" + c.getString(Database.MN_APRE), null, null);
		   	iv.setBackgroundResource(resID);
	  

		   	TextView tv = (TextView) this.findViewById(R.id.textoHeader);
		   	tv.setText(Html.fromHtml(aux));
		   	
		   	
		   	aux = c.getString(Database.MN_DESC);
		   	tv = (TextView) this.findViewById(R.id.textoConteudo);
		   	
		   	// An empty description hides the content text instead of leaving a blank block.
		   	if(aux.length()>0) 
		   	{
		   		tv.setText(Html.fromHtml(aux));
		   		tv.setVisibility(View.VISIBLE);
		   	}
		   	else
		   		tv.setVisibility(View.GONE);
		   	
		
		    // Any id outside 1 to 4 falls to the default label.
		    switch (apre)
		    {
		    	case 1: tv = (TextView) this.findViewById(R.id.textoSeguir); tv.setText("Siga a Mena:"); break; 
		    	case 2: tv = (TextView) this.findViewById(R.id.textoSeguir); tv.setText("Siga o Alvim:"); break;
		    	case 3: tv = (TextView) this.findViewById(R.id.textoSeguir); tv.setText("Siga o Nilton:"); break; 
		    	case 4: tv = (TextView) this.findViewById(R.id.textoSeguir); tv.setText("Siga o Pacheco:"); break; 
		    	default: tv = (TextView) this.findViewById(R.id.textoSeguir); tv.setText("Siga o Bóinas:"); break; 
		    }

		    ImageView iv2 = (ImageView) this.findViewById(R.id.imagemConteudo);
		    // Hidden before fetchDrawableOnThread is handed the same view to fill.
		    iv2.setVisibility(View.GONE);
			// The image name uses the raw episode number from MN_EPISODIO, such as "80.jpg", not the
			// reduced one.
			img.fetchDrawableOnThread(c.getInt(Database.MN_EPISODIO) + ".jpg", (ImageView) findViewById(R.id.imagemConteudo));

			// The true call's result drives ButtonPrev and the false call's drives ButtonNext; a
			// value above 0 is the episode number to load, and anything else hides the button.
			final int prev = db.getProximo(c.getInt(Database.MN_APRE), c.getInt(Database.MN_EPISODIO), true); 
			final Button bt = (Button) this.findViewById(R.id.ButtonPrev);  
			if(prev>0) 
			{
				bt.setVisibility(View.VISIBLE);
				// The click passes the local apre, which escreveEpisodio ignores because prev is
				// above 0.
				bt.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { escreveEpisodio(apre, prev); }});
			} 
			else 
				bt.setVisibility(View.GONE);

		    final int next = db.getProximo(c.getInt(Database.MN_APRE), c.getInt(Database.MN_EPISODIO), false); 
		    final Button bt2 = (Button) this.findViewById(R.id.ButtonNext);  
		    if(next>0)
		    {
		    	bt2.setVisibility(View.VISIBLE);
		    	bt2.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { escreveEpisodio(apre, next); } });
		    }
		    else
		       	bt2.setVisibility(View.GONE);	
		    
		    // Ids without a matching branch keep empty strings, get no link listener and hide the buttons.
		    String auxb = "", auxt = "", auxf = "";
		   	// Links are chosen by the raw MN_APRE string, 1 to 5, and feed the three link buttons
		   	// below.
		   	if (c.getString(Database.MN_APRE).equals("1")) 
		   	{ 
		   		auxb = "http://ww1.rtp.pt/icmblogs/rtp/5meianoite-filomena/";
		   		auxt = "http://twitter.com/filomenacautela";
		   		auxf = "http://www.facebook.com/filomenacautela";
		   	} 
		   	else if (c.getString(Database.MN_APRE).equals("2")) 
		   	{ 
		   		auxb = "http://ww1.rtp.pt/icmblogs/rtp/5meianoite-alvim/";
		   		auxt = "http://twitter.com/fernandoalvim";
		   		auxf = "http://www.facebook.com/pages/Fernando-Alvim/193929630824";
		   	} 
		   	else if (c.getString(Database.MN_APRE).equals("3")) 
		   	{ 
		   		auxb = "http://ww1.rtp.pt/icmblogs/rtp/5meianoite-nilton/";
		   		auxt = "http://twitter.com/niltoncomedy";
		   		auxf = "http://www.facebook.com/niltoncomedy";
		   	} 
		   	else if (c.getString(Database.MN_APRE).equals("4")) 
		   	{ 
		   		auxb = "http://ww1.rtp.pt/icmblogs/rtp/5meianoite-pedro/";
		   		auxt = "http://twitter.com/pedrorfernandes";
		   		auxf = "http://www.facebook.com/oartistaconhecidoporpacheco";
		   	} 
		   	else if (c.getString(Database.MN_APRE).equals("5")) 
		   	{ 
		   		auxb = "http://ww1.rtp.pt/icmblogs/rtp/5meianoite-borges/";
		   		auxt = "http://twitter.com/boinas";
		   		auxf = "http://www.facebook.com/LuisFilipeBorges";
		   	} 
		   	
		   	final ImageView btb = (ImageView) this.findViewById(R.id.ButtonBlog);  
		   	final ImageView btt = (ImageView) this.findViewById(R.id.ButtonTwitter);  
		   	final ImageView btf = (ImageView) this.findViewById(R.id.ButtonFacebook);  
		   	
			// Each link button is shown, with a listener opening its address through ACTION_VIEW,
			// only when its string was set above.
			if (!auxb.equals("")) 
			{ 
				btb.setVisibility(View.VISIBLE);
				
				// Copied into a final local because the anonymous listener can capture only final
				// variables.
				final String ligacao = auxb;
				btb.setOnClickListener(new View.OnClickListener() {public void onClick(View v) { Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ligacao)); startActivity(i); }});
			} 
			else 
				btb.setVisibility(View.GONE);

			if (!auxt.equals("")) 
			{
				btt.setVisibility(View.VISIBLE);
				final String ligacao = auxt;
				btt.setOnClickListener(new View.OnClickListener() {public void onClick(View v) { Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ligacao)); startActivity(i); }});
			} 
			else 
				btt.setVisibility(View.GONE);

			if (!auxf.equals("")) 
			{ 
				btf.setVisibility(View.VISIBLE);
				final String ligacao = auxf;
				btf.setOnClickListener(new View.OnClickListener() {public void onClick(View v) { Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ligacao)); startActivity(i); }});
			} 
			else 
				btf.setVisibility(View.GONE);
			   
		} 
 		catch (Exception e) 
 		{
 			// se aparecer algum problema vai ignorar e nao afectar nada...
 		}
	}

	
	
	
	/**
	 * Plays one sound only when the donaHelena preference is on, which is the default. A positive
	 * musica is played as given. 0 draws one of four clips with equal odds, redraws until it
	 * differs from lastone, and shows its caption as a toast when donaLegendas is on (default
	 * off).
	 */
	private void play_musica(int musica)
	{
		if(PREFS.getBoolean("donaHelena", true))
		{
			int tocar;
			
			if(musica > 0) tocar = musica;
			else
			{
				String traducao;
				
				// escolhe uma frase ao acaso, diferente da ultima tocada
				do
				{
					// Each quarter of [0, 1) maps to one clip; for example m = 0.6 picks the
					// third.
					double m = Math.random();
					if (m < 0.25) { tocar = R.raw.mariola; traducao = "\"Olha-me este mariola\""; }
					else if (m < 0.5) { tocar = R.raw.baixinho; traducao = "\"Tragam a lista telefónica para este baixinho\""; }
					else if (m < 0.75) { tocar = R.raw.naopercebi; traducao = "\"Não gostei nada\""; }
					else { tocar = R.raw.penico; traducao = "\"Chiça penico, chapéu de coco\""; }
				}
				while(tocar == lastone);
				
				lastone = tocar;
				if(PREFS.getBoolean("donaLegendas", false))
					Toast.makeText(this, traducao, Toast.LENGTH_SHORT).show();
			}

			// Any failure in stop, release, create or start is swallowed here, so the screen
			// carries on without sound.
			try
			{
				// Stops any current sound and frees the player before it is replaced.
				if(mp.isPlaying()) mp.stop();
				mp.release();
				mp = MediaPlayer.create(getBaseContext(), tocar);					
				mp.start();
				mp.prepareAsync();
			}
			catch(Throwable e){}
		}
	}
	
	
	
		
	/**
	 * Back closes the detail view instead of leaving the activity. While status is false and a
	 * slot is recorded, it replays the tapped image's animador call, which flips status back and
	 * runs the close animation, and then consumes the key. In every other case the default back
	 * handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)	   
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !status)  
		{
			if (apre > 0)
			{
				switch(apre)
				{
					case 1: animador(1, imagemDia2Left, imagemDia1Left, imagemDia3Left, imagemDia4Left, imagemDia5Left, imagemDia2, imagemDia1, imagemDia3, imagemDia4, imagemDia5); break;
					case 2: animador(2, imagemDia1Left, imagemDia2Left, imagemDia3Left, imagemDia4Left, imagemDia5Left, imagemDia1, imagemDia2, imagemDia3, imagemDia4, imagemDia5); break;
					case 3: animador(3, imagemDia1Left, imagemDia3Left, imagemDia2Left, imagemDia4Left, imagemDia5Left, imagemDia1, imagemDia3, imagemDia2, imagemDia4, imagemDia5); break;
					case 4: animador(4, imagemDia1Left, imagemDia4Left, imagemDia2Left, imagemDia3Left, imagemDia5Left, imagemDia1, imagemDia4, imagemDia2, imagemDia3, imagemDia5); break;
					// Only slot 5 reaches the default, since apre is set only from the slots 1 to
					// 5 that the listeners pass.
					default: animador(5, imagemDia1Left, imagemDia5Left, imagemDia2Left, imagemDia3Left, imagemDia4Left, imagemDia1, imagemDia5, imagemDia2, imagemDia3, imagemDia4); break;				
				}
				
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, keyEvent);
	} 
	
	
	protected void onPause() 
	{
		super.onPause();
		// Stops playback when the activity leaves the foreground; the player is not released here,
		// and play_musica replaces it on its next use.
		if(mp.isPlaying()) mp.stop();
	}
	
	
	
	public void onDestroy() 
	{
		super.onDestroy();
		
        // Frees the current player; no clip plays after this.
        mp.release();	
	}
	
	
	/***************************************************************************************************************************************************/
    /** actualizacao da base de dados da 5MN
     * 
     */
    
    private void actualizarBD()
    {
    	// Set before the thread starts and cleared only in updateBD, whether the download worked
    	// or not.
    	actualizando = true;
		Toast.makeText(this, "A atualizar a base de dados...", Toast.LENGTH_SHORT).show();
    	// Created on the calling thread, the UI thread here, so updateBD posted to it runs there
    	// and may update views.
    	final Handler mHandler = new Handler();
    	// The worker asks the sync address only for rows after db.getUltimo(), stores the text in
    	// veio and hands off to updateBD; it never touches views itself.
    	Thread t = new Thread() { public void run() { veio = downloadUrl("http://sync.example/meianoite/sync.php?ultimo=" + db.getUltimo()); mHandler.post(updateBD); } };
    	t.start();
    }

	
	/**
	 * Runs on the UI thread after each download attempt. A null veio means the request failed.
	 * encherBD below 0 means the reply could not be loaded. Otherwise the time is saved, so
	 * onCreate skips the next sync for 24 hours.
	 */
	final Runnable updateBD = new Runnable() 
	{
	   public void run() 
	   {
		   // depois de o download ser feito, enche a BD com os dados recebidos e guarda a data da atualizacao
		   
		   actualizando = false;
		   
		   if(veio == null)
			   Toast.makeText(ZeManel.this, "Ops... não consegui ligar-me ao servidor.", Toast.LENGTH_LONG).show();
		   else 
		   {
		       if(db.encherBD(veio) < 0) Toast.makeText(ZeManel.this, "Ops... servidor com problemas, tente de novo mais tarde.", Toast.LENGTH_LONG).show();
		       else
		       {
		    	   Toast.makeText(ZeManel.this, "Base de dados atualizada...", Toast.LENGTH_SHORT).show();
		    	   // Only a successful load stamps the time, so a failed sync is tried again on
		    	   // the next launch.
		    	   EDITOR.putLong("Última Actualização", (new Date()).getTime());
		   		   EDITOR.commit();
		       }
		   }		   
	   }
	};
	
	
	
	
	/**
	 * Fetches url with a GET and returns the body as text with a newline after every line, so a
	 * one-line body x comes back as x plus a newline and an empty body as an empty string. A
	 * non-200 status or an IOException from the request yields null. A failure while reading lines
	 * is logged, and whatever was read so far is returned.
	 */
	private String downloadUrl(String url) 
	{
	    String aux = "";		
		
		HttpClient httpclient = new DefaultHttpClient();
         
        HttpGet httpget = new HttpGet(url); 
		httpget.setHeader("Accept-Encoding","gzip,deflate,sdch"); // aceita respostas comprimidas

        try  
	    {
	    	HttpResponse response = httpclient.execute(httpget); // executa o pedido da pagina
	    	   	
	    	if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) 
	    		aux = null;
	    	else
	    	{
	        	HttpEntity entity = response.getEntity();
	        	InputStream instream = entity.getContent();
	        	
		 		// Only gzip is unwrapped, and only when the response declares it; any other
		 		// encoding is read as is.
		 		if (entity.getContentEncoding() != null && entity.getContentEncoding().toString().contains("gzip"))
		 			instream = new GZIPInputStream(instream);
		 		
		 		BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
	        	
	   		 	try 
			 	{
		     		String line = null;	
	
		     		while ((line = reader.readLine()) != null) 
	
			 		{
			 			aux += line + "\n";
			 		}
			 	} 
			 	catch (Exception e) 
			 	{ 
			 		Log.e("MEIANOITE", "Excepcao no download: " + e); 
			 	}       	   
	    	}
	    }  
	    catch (IOException e) 
	    {
	    	Log.e("MEIANOITE", "Ops... Erro no download (" + e + ")"); 
	    	return null;
	    }  
	
	    
	    return aux;
	}
}
