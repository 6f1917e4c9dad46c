/*
 * Lets the user browse external storage for mp3 files and pick one to upload as a local work.
 * Setup waits for the first onResume, which reads the storage root, fills the title and hints and
 * lists the root. getFileDir lists a folder: it keeps subfolders and .mp3 files, rebuilds the
 * parallel m_items and m_paths lists and gives them to a new adapter. The item listener then reads
 * m_paths by the tapped position. Tapping a folder lists it, and tapping a file builds a bundle
 * describing it, then either opens WorksUploadActivity or shows a login prompt that carries the
 * same bundle.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.WorkLocalUploadAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.N_CustomPopView;

import java.io.File;
import java.util.ArrayList;

public class WorkLocalUploadActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Set in onCreate and cleared on the first onResume, so the listing is built once per activity
     * instance and later resumes keep the folder the user was in.
     */
    boolean m_isFristCreate = false;
    /**
     * True when the folder shown is the storage root. getFileDir keeps it in step with
     * m_currentPath, and both back handlers use it to choose between leaving and going up.
     */
    boolean m_isRootDir = false;

    /**
     * Display names and absolute paths of the same entries, in the same order: row n of the list
     * view maps to index n of both.
     */
    ArrayList<String> m_items;
    ArrayList<String> m_paths;
    /**
     * External storage directory, or null when storage is not mounted. It is the top folder
     * navigation can reach.
     */
    String            m_rootPath;
    /**
     * Folder currently listed. It only changes when getFileDir finds that the given path exists.
     */
    String            m_currentPath;

    ImageView         m_backImage;

    ListView          m_list;
    WorkLocalUploadAdapter m_adapter;
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The layout is looked up by its name at run time instead of through R.layout.
        setContentView( MyReSources.getIdByName( getApplicationContext(), "layout", "ack_n_local_mp3" ) );
        m_isFristCreate = true;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if( m_isFristCreate )
        {
            m_isFristCreate = false;
            // initData must run first, because initView lists m_currentPath, which initData sets.
            initData();
            initView();
            initListener();
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }// end onPause
    
    @Override
    public void onBackPressed()
    {
        // At the root, or with no folder shown, back leaves the screen. Anywhere else it moves up
        // one folder and never goes above m_rootPath.
        if( m_isRootDir || m_currentPath == null )
        {
            super.onBackPressed();
        }
        else
        {
            if( m_currentPath != null )
            {
                if( !m_currentPath.equals( m_rootPath ) )
                {
                    // Cuts at the last slash, so "/storage/emulated/0/Music" becomes
                    // "/storage/emulated/0", and then lists that folder.
                    String prePath = m_currentPath.substring( 0, m_currentPath.lastIndexOf( "/" ) );
                    getFileDir( prePath );
                }
            }
        }
    }
    
    protected void initData()
    {
        // Null when no storage is mounted. getFileDir then ignores the null path, the list stays
        // empty, and back closes the screen.
        m_rootPath = getRootDir();
        m_currentPath = m_rootPath;
    }
    
    protected void initView()
    {
        CommonUI.setTextViewString( WorkLocalUploadActivity.this, R.id.tv_local_1, "注：1、程序将自动筛选文件中的mp3文件（暂不支持mp4）;" );
    	CommonUI.setTextViewString( WorkLocalUploadActivity.this, R.id.tv_local_2, "        2、本地作品涉及版权问题,与本产品无关." );
        m_backImage = (ImageView) findViewById( R.id.iv_menu );
        m_list = (ListView) findViewById( R.id.lv_file_list );
        if( m_list != null )
        {
            m_list.setFadingEdgeLength( 0 );
        }
        CommonUI.setTextViewString( this, R.id.tv_title, getResources().getString( R.string.ack_title_works_local ) );
        // First listing, which shows the root folder's contents.
        getFileDir( m_currentPath );
    }
    
    protected void initListener()
    {
        m_backImage.setOnClickListener( this );
    }
    
    @Override
    public void onClick( View v )
    {
        int id = v.getId();
        if( id == R.id.iv_menu )
        {
            // Same steps as onBackPressed: at the root the screen closes, and anywhere else the
            // list moves up one folder.
            if( m_isRootDir || m_currentPath == null )
            {
                onBackPressed();
            }
            else
            {
                if( m_currentPath != null )
                {
                    if( !m_currentPath.equals( m_rootPath ) )
                    {
                        String prePath = m_currentPath.substring( 0, m_currentPath.lastIndexOf( "/" ) );
                        getFileDir( prePath );
                    }
                }
            }
        }// end if
    }
    
    protected void refreshAdapterView( ArrayList<String> items, ArrayList<String> path )
    {
        
        
        // A new adapter is built over the lists just filled, and the click listener is attached
        // again with it.
        m_adapter = new WorkLocalUploadAdapter( this, items, path );
        m_list.setAdapter( m_adapter );
        m_list.setOnItemClickListener( m_listItemClickListener );
    }
    
    protected AdapterView.OnItemClickListener m_listItemClickListener = new AdapterView.OnItemClickListener()
                                                                      {
                                                                          @Override
                                                                          public void onItemClick( AdapterView<?> parent, View view, int position, long id )
                                                                          {
                                                                              // The position indexes m_paths, which getFileDir
                                                                              // filled in the same order as the names the adapter
                                                                              // shows.
                                                                              String path = m_paths.get( position );
                                                                              if( path != null )
                                                                              {
                                                                                  File file = new File( path );
                                                                                  if( file.isDirectory() )
                                                                                  {
                                                                                      getFileDir( path );
                                                                                  }
                                                                                  else
                                                                                  {
                                                                                      // This bundle is passed on to WorksUploadActivity,
                                                                                      // either directly or after login. "from" and
                                                                                      // "key_works_local_url" mark the work as a local
                                                                                      // file and give its absolute path.
                                                                                      Bundle bundle = new Bundle();
                                                                                      bundle.putString( "media_code", "000100000001" );
                                                                                      bundle.putString( "song_name", CommonTools.getURLLastFilename( file.getName() ) + "" );
                                                                                      bundle.putString( "singer_name", "本地伴奏" );
                                                                                      // 属于本地MP3,所有作品来源他
                                                                                      bundle.putString( "from", WorkLocalUploadActivity.class.getName() );
                                                                                      // 文件本地访问路径
                                                                                      bundle.putString( "key_works_local_url", file.getAbsolutePath() );

																					  // When logged out, the bundle gains login_class_go
																					  // naming WorksUploadActivity and goes to the login
																					  // prompt. When logged in, WorksUploadActivity opens
																					  // at once.
																					  if( !Home.getInstance( WorkLocalUploadActivity.this ).getHomeModel().isLogin() )
																					  {
																					      // 去登录,登录跳转类
																					      bundle.putString( "login_class_go", WorksUploadActivity.class.getName() );
																					      initAppBindingDialog( WorkLocalUploadActivity.this, bundle );
																					  }else{
																						  Intent in = new Intent( WorkLocalUploadActivity.this, WorksUploadActivity.class );
																						  in.putExtras( bundle );
																						  startActivity( in );
																					  }
                                                                                  }
                                                                              }
                                                                          }
                                                                      };
                                                                                  
    /**
     * 提示用户先登录的对话框，确认后跳转到登录页
     */
    public void initAppBindingDialog( Context cxt, Bundle bundle )
    {
        // Confirming opens LoginTypeActivity through the home view, passing the bundle it was
        // given. Either cancel control only closes the dialog.
        final N_CustomPopView dialog = new N_CustomPopView( this,
                R.style.ack_noTitleDialog );
        dialog.setPopType( 2 );
        dialog.setClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                int id = v.getId();
                if ( id == R.id.iv_cancel )
                {
                    dialog.dismiss();
                }
                else if ( id == R.id.tv_sure )
                {
                    Home.getInstance( WorkLocalUploadActivity.this ).getHomeView()
                            .appShowWindow( WorkLocalUploadActivity.this,
                                    LoginTypeActivity.class, bundle );
                    dialog.dismiss();
                }
                else if ( id == R.id.tv_cancel )
                {
                    dialog.dismiss();
                }
            }
        } );
        dialog.setTitleString( "请先登录" );
        ArrayList<String> list = new ArrayList<String>();
        list.add( "您需要先登录卡拉OK" );
        list.add( "才能完成当前操作。" );
        dialog.setHintString( list, 1 );
        dialog.show();
    }
    
    protected boolean hasSDCard()
    {
        boolean has = false;
        String statusString = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Any other state, such as removed or
        // mounted read-only, counts as no storage.
        if( "mounted".equals( statusString ) )
        {
            has = true;
        }
        return has;
    }
    
    protected String getRootDir()
    {
        String rootPath = null;
        if( !hasSDCard() )
        {
            // Only a toast is shown, and null is returned, so nothing gets listed.
            Toast.makeText( this, "no sdcard", Toast.LENGTH_SHORT ).show();
        }
        else
        {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return rootPath;
    }
    
    protected void getFileDir( String filePath )
    {
        if( filePath != null )
        {
            m_items = new ArrayList<String>();
            m_paths = new ArrayList<String>();
            File f = new File( filePath );
            if( f.exists() )
            {
                CommonUI.showProgressView( this );
                
                m_currentPath = filePath;
                // listFiles returns null when the path is not a readable folder. That case becomes
                // an empty array, so the loop adds nothing.
                File[] files = f.listFiles();
                // Marks the root, so the back button and the back image close the screen instead
                // of going above it.
                if( filePath.endsWith( m_rootPath ) )
                {
                    m_isRootDir = true;
                }
                else
                {
                    m_isRootDir = false;
                }
                if( files == null )
                {
                    files = new File[] {};
                }
                for( File file : files )
                {
                    // Keeps folders and files whose extension is mp3 in any letter case.
                    // Everything else is left out of both lists.
                    if( checkTagFile( file, "mp3" ) )
                    {
                        m_items.add( file.getName() );
                        m_paths.add( file.getAbsolutePath() );
                    }
                }
                
                // The listing runs on the calling thread, so the progress view only spans this
                // synchronous loop.
                CommonUI.hideProgressView();
                
                refreshAdapterView( m_items, m_paths );
            }
        }
    }
    
    protected boolean checkTagFile( File file, String endStr )
    {
        boolean isT = true;
        // A null file or suffix is rejected outright.
        if( file == null || endStr == null )
        {
            isT = false;
        }
        else
        {
            String fileName = file.getName();
            // The extension is the text after the last dot, lowercased, so "Song.MP3" gives "mp3".
            // A name with no dot makes lastIndexOf return -1, so the whole lowercased name is
            // compared.
            String fileEndStr = fileName.substring( fileName.lastIndexOf( "." ) + 1, fileName.length() ).toLowerCase();
            if( file.isDirectory() )
            {
                // 目录总是保留
            }
            else
            {
                if( endStr.toLowerCase().equals( fileEndStr ) )
                {
                    // 后缀匹配的文件保留
                }
                else
                {
                    isT = false;
                }
            }
        }
        return isT;
    }
}
