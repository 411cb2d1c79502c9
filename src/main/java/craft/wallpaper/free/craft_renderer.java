/*
 * Renders a textured skybox cube from a single shared quad. The quad's buffers are built once in
 * the constructor. onSurfaceCreated enables GL state and marks the surface as new. The next
 * onSurfaceChanged sets the projection and loads six textures. Each onDrawFrame paces itself to a
 * 38 ms minimum period, updates the angles and draws the cube. Angles either drift automatically
 * or follow touch codes that craft_service writes into static fields, which this class reads and
 * clears.
 */
package craft.wallpaper.free;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class craft_renderer implements 
	GLSurfaceView.Renderer,
	GLWallpaperService.Renderer
	{
	static public boolean cycle = true;
	static public boolean day_default = true;
	static public boolean higher = true;
    /**
     * True means automatic drift. The touch handler sets it false, and onDrawFrame sets it back to
     * true once the tilt has eased to zero.
     */
    static public boolean done = true;
    
    static public int day_begin = 8;
    static public int day_end = 20;
    
    static public String scenery_type = "1";
	/**
	 * Set in onSurfaceCreated and cleared in onSurfaceChanged, so textures load once per new
	 * surface, not on every resize.
	 */
	private boolean _ready;

	private ShortBuffer _index_buffer;
	private FloatBuffer _vertex_buffer;
	private FloatBuffer _texcoord_buffer;
	
	private int[] _color_maps;
	/**
	 * Half the cube's edge. Faces sit at ±80 and the unit quad is scaled by 80, so a corner lies
	 * sqrt(3)*80 ≈ 138.6 from the centre, inside the far plane of 150.
	 */
	private float _scale = 80.0f;
	/**
	 * [0] is the yaw step in degrees per frame and [1] the tilt phase step in radians. Both stay
	 * zero until the first onSurfaceChanged.
	 */
	private float[] _speed = new float[2];
	/**
	 * [0] is the tilt about X in degrees, [1] the yaw about Y in degrees, and [2] the phase that
	 * drives the automatic sine tilt.
	 */
	private float[] _angle = new float[] { 0.0f,0.0f,0.0f};
	private boolean _direction;

	private Resources _resources;
	private long _start_time;
	private long _end_time;
	private long _dt;

	public craft_renderer(Resources resources)
	{
		_resources = resources;
		// Picks the initial yaw direction at random, each way with probability about one half.
		_direction = !(Math.random() > 0.5);
		create_mesh();
	}

	public void create_mesh()
	{
		// Two triangles sharing vertices 0 and 2 cover the four-corner quad.
		short[] index_buffer_data = {
			0,1,2,
			0,2,3
		};
		
		// Initialize index buffer
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(index_buffer_data.length * 2);
		// GL reads direct buffers in native byte order, so every buffer here is set to it.
		byteBuffer.order(ByteOrder.nativeOrder());
		_index_buffer = byteBuffer.asShortBuffer();
		// put leaves the position at the end, so the rewind that follows is needed or GL would
		// start reading past the data.
		_index_buffer.put(index_buffer_data);
		((Buffer)_index_buffer).position(0);

		// One unit quad in the XY plane, two floats per vertex, reused for all six faces.
		float[] vertex_buffer_data = {
			-1.0f,  1.0f,
			-1.0f, -1.0f,
			 1.0f, -1.0f,
			 1.0f,  1.0f
		};

		// Initialize vertex buffer
		byteBuffer = ByteBuffer.allocateDirect(vertex_buffer_data.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		_vertex_buffer = byteBuffer.asFloatBuffer();
		_vertex_buffer.put(vertex_buffer_data);
		((Buffer)_vertex_buffer).position(0);

		// Texcoord i pairs with vertex i; for example, vertex (-1, 1) gets (0, 0) and vertex (1,
		// -1) gets (1, 1).
		float[] texcoord_buffer_data = {
			0.0f, 0.0f,
			1.0f, 0.0f,
			1.0f, 1.0f,
			0.0f, 1.0f
		};

		// Initialize texture coordinate buffer
		byteBuffer = ByteBuffer.allocateDirect(texcoord_buffer_data.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		_texcoord_buffer = byteBuffer.asFloatBuffer();
		_texcoord_buffer.put(texcoord_buffer_data);
		((Buffer)_texcoord_buffer).position(0);
	}

	/**
	 * Uploads one drawable into _color_maps[index] at mip level 0, so the caller must already have
	 * generated _color_maps. It then unbinds the texture so later binds start clean.
	 */
	public void create_texture(int index, Matrix flip, int texture, GL10 gl)
	{
		Bitmap bmp = BitmapFactory.decodeResource(_resources, texture);
		// The matrix mirrors the image vertically before upload, because bitmap rows run top-down
		// while GL texture rows start at the bottom.
		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), flip, true);

		// Generate texture maps
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _color_maps[index]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);

		// Setup filtering and scaling for color maps
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                                       
		// Setup wrap modes for color maps
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		// Clamping keeps linear filtering at a face border from blending in texels from the
		// opposite border, which would show seams at cube edges.
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

		// texImage2D has already copied the pixels into GL, so the bitmap can be freed.
		bmp.recycle();
	}

	/**
	 * Needs the GL context current on this thread. Any earlier textures are deleted first, so
	 * calling it again does not leak texture names.
	 */
	public void create_material_day(int width, int height, GL10 gl)
	{
		// Set texture image flipping
		Matrix flip = new Matrix();
		flip.postScale(1f, -1f);

		// Clear previous color maps
		if(_color_maps != null)
		{
			gl.glDeleteTextures(6, _color_maps, 0);
			_color_maps = null;
		}

		// Generate texture maps
		_color_maps = new int[6];
		gl.glGenTextures(6, _color_maps, 0);

		// Load big skybox images
		create_texture(0, flip, R.drawable.day_snow_1024_left, gl);
		create_texture(1, flip, R.drawable.day_snow_1024_right, gl);
		create_texture(2, flip, R.drawable.day_snow_1024_back, gl);
		create_texture(3, flip, R.drawable.day_snow_1024_front, gl);
		create_texture(4, flip, R.drawable.day_snow_1024_down, gl);
		create_texture(5, flip, R.drawable.day_snow_512_up, gl);
	}

	/**
	 * Draws each face from inside the cube, and every push is matched by a pop. Slots map to faces
	 * as follows: left uses 1, right 0, back 3, front 2, down 4 and up 5.
	 */
	public void draw_cube(GL10 gl)
	{
		gl.glPushMatrix();

		// Rotate cube
		gl.glRotatef(15.0f + _angle[0], 1.0f, 0.0f, 0.0f);
		gl.glRotatef(_angle[1], 0.0f, 1.0f, 0.0f);
        
		// Draw left face
		gl.glPushMatrix();
		// Each face is moved out by _scale along its axis and turned to face the centre. The
		// scaled quad then spans ±80 in its plane, so its edges meet the neighbouring faces.
		gl.glTranslatef(-_scale, 0.0f, 0.0f);
		gl.glRotatef(-90.0f, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(90.0f, 0.0f, 0.0f, 1.0f);
		gl.glScalef(_scale, _scale, _scale);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _color_maps[1]);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _vertex_buffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _texcoord_buffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, _index_buffer);
		gl.glPopMatrix();

		// Draw right face
		gl.glPushMatrix();
		gl.glTranslatef(_scale, 0.0f, 0.0f);
		gl.glRotatef(90.0f, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(90.0f, 0.0f, 0.0f, 1.0f);
		gl.glScalef(_scale, _scale, _scale);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _color_maps[0]);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _vertex_buffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _texcoord_buffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, _index_buffer);
		gl.glPopMatrix();

		// Draw back face
		gl.glPushMatrix();
		gl.glTranslatef(0.0f, 0.0f, -_scale);
		gl.glRotatef(180.0f, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(90.0f, 0.0f, 0.0f, 1.0f);
		gl.glScalef(_scale, _scale, _scale);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _color_maps[3]);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _vertex_buffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _texcoord_buffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, _index_buffer);
		gl.glPopMatrix();

		// Draw front face
		gl.glPushMatrix();
		gl.glTranslatef(0.0f, 0.0f, _scale);
		gl.glRotatef(90.0f, 0.0f, 0.0f, 1.0f);
		gl.glScalef(_scale, _scale, _scale);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _color_maps[2]);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _vertex_buffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _texcoord_buffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, _index_buffer);
		gl.glPopMatrix();

		// Draw down face
		gl.glPushMatrix();
		gl.glTranslatef(0.0f, -_scale, 0.0f);
		gl.glRotatef(90.0f, 1.0f, 0.0f, 0.0f);
		gl.glRotatef(90.0f, 0.0f, 0.0f, 1.0f);
		gl.glScalef(_scale, _scale, _scale);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _color_maps[4]);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _vertex_buffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _texcoord_buffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, _index_buffer);
		gl.glPopMatrix();

		// Draw up face
		gl.glPushMatrix();
		gl.glTranslatef(0.0f, _scale, 0.0f);
		gl.glRotatef(90.0f, 1.0f, 0.0f, 0.0f);
		gl.glRotatef(90.0f, 0.0f, 0.0f, 1.0f);
		gl.glScalef(_scale, _scale, _scale);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _color_maps[5]);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _vertex_buffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _texcoord_buffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, _index_buffer);
		gl.glPopMatrix();

		// onDrawFrame never reloads identity, so this final pop is what keeps the rotations from
		// piling up across frames.
		gl.glPopMatrix();
	}

	/**
	 * Texturing and both client arrays are enabled once per context, and draw_cube relies on them
	 * without re-enabling.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		_ready = true;
		_start_time = System.currentTimeMillis();

		// Enable texture mapping
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// Enable vertex and texture coordinate arrays
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Reverses the yaw direction on every surface change, for example on a resize.
		_direction = !_direction;
		gl.glViewport(0, 0, width, height);

		// Setup projection matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// 60° vertical field of view. The near plane at 0.1 and far plane at 150 enclose the whole
		// cube as seen from its centre.
		GLU.gluPerspective(gl, 60.0f, (float)width / height, 0.1f, 150.0f);

		// Setup model-view matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Load materials
		if(_ready)
		{
			_speed[0] = 0.03f;
			_speed[1] = 0.0025f;

			create_material_day(width, height, gl);
			_ready = false;
		}
	}

	public void onDrawFrame(GL10 gl)
	{
		// _dt is the time since the last frame's post-sleep start. If 10 ms have passed, it sleeps
		// 28, so frames start at most about every 38 ms (around 26 fps).
		_end_time = System.currentTimeMillis();
		_dt = _end_time - _start_time;
		try
		{
			if(_dt < 38)
				Thread.sleep(38 - _dt);
		}
		catch(InterruptedException e)
		{
		}
		_start_time = System.currentTimeMillis();

		// Automatic mode. Yaw moves 0.03° per frame, a full turn in 12000 frames (about 456 s).
		// The tilt follows 17.5·sin(phase), and the phase step of 0.0025 gives a period of about
		// 2513 frames (about 95 s).
		if(done)
		{
			if(_direction)
				_angle[1] += _speed[0];
			else
				_angle[1] -= _speed[0];

			_angle[2] += _speed[1];
			_angle[0] = (float)Math.sin(_angle[2]) * 17.5f;
		}
		else
		{
            // With no vertical move this frame, the tilt eases toward 0 by 0.1° per frame. Once
            // within ±0.25 it snaps to 0, for example 0.3 → 0.2 → 0. It then resets the phase so
            // automatic tilt restarts from zero.
            if(craft_service.state_y == 0)
            {
				if(_angle[0] > 0.0f)
                {
					_angle[0] -= 0.1f;
                }
				else if(_angle[0] < 0.0f)
                {
					_angle[0] += 0.1f;
                }
				if(_angle[0] > -0.25f && _angle[0] < 0.25f)
                {
                	_angle[0] = 0.0f;
                    _angle[2] = 0.0f;
                    done = true;
                }
                // Zeroing the stored touch position means the next touch event compares against 0
                // rather than the last finger position.
                craft_service.last_y = 0;
                craft_service.last_x = 0;
            }
            else if(craft_service.state_y == 1)
            {
                // Adds 0.75 only while the tilt is at most 30, so it tops out at 30.75. The
                // downward branch likewise stops at -25.75.
                _angle[0] += (_angle[0] > 30.0f)? 0.0f : 0.75f;
            }
            else if(craft_service.state_y == 2)
            {   
                _angle[0] -= (_angle[0] < -25.0f)? 0.0f : 0.75f;
            }
            // Each code is consumed here, so one touch event moves the view for at most one frame.
            craft_service.state_y = 0;
            if(craft_service.state_x == 1)
            {
                _angle[1] += 1.2f;
                craft_service.state_x = 0;
            }
            else if(craft_service.state_x == 2)
            {
                _angle[1] -= 1.2f;
                craft_service.state_x = 0;
            }
		}

		// Clear screen
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		draw_cube(gl);
	}
}
