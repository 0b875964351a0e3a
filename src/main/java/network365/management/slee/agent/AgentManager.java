/*
 * Runs a line-based command server on a local TCP port, and offers static client helpers that talk
 * to such a server at 127.0.0.1. start() builds a Listener thread that accepts sockets and starts
 * one Connection thread per client. Each Connection serves only loopback peers and requires an
 * "auth <password>" line first. It then passes each command line to onCommand, which calls into
 * the Agent and returns an Action code that the Connection turns into a reply line. The manager,
 * its Listener and its Connections share the manager's password, its stop flag and its last status
 * text.
 */
package network365.management.slee.agent;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * A SLEE agent manager.  This manager receives socket-based commands
 * (shutdown, restart, isalive, status) from clients on the local host.
 */
public final class AgentManager
{
 // messages ------------------------------------------------------

 private static final String LOCALHOST_ADDRESS = "127.0.0.1";

 // instance variables ------------------------------------------
 
 private String statusDescription = null;
 private Agent agent;
 private int port;
 private String password;
 private Listener listener;
 private Connection activeConnection;
 /**
  * Set by stop() and cleared by start(); while set, onCommand refuses everything, so clients get
  * "Command failed." during shutdown.
  */
 private boolean stopRequested;

 // construction -----------------------------------------------

 public AgentManager(Agent agent, int port, String password)
  {
   this.agent = agent;
   this.port = port;
   this.password = password;
  }

 // public methods -----------------------------------------------

 public synchronized void start() throws Exception
  {
   // Probing first turns an occupied port into a descriptive IOException instead of a bare bind
   // failure from ServerSocket.
   if (testConnect(port, null))
    {
     throw new IOException("cant listen on port " + port + ";" +
			   " already in use (ensure that the Slee is not already running on this host, and server.xml configuration " +
			   " has a unique <agentmanager> port attribute value)"
			   );
    }
   if (listener == null)
    {
     // Reset so that a manager started again after stop() accepts commands once more.
     stopRequested = false;
     listener = new Listener(this, port);
     listener.start();
    }
  }

 public void stop()
  {
   // Raised before joining the listener so that commands arriving while it drains are refused.
   stopRequested = true;
   if (listener != null)
    {
     // Blocks until the listener thread has ended and every open connection has been joined; this
     // can take up to the one-second accept timeout.
     listener.stopAndWait();
     listener = null;
    }
  }

 /**
  * Tests whether another agent is listening on the specified port.
  * The password is not actually used and therefore can be null.
  *
  * Note: a remote (LAN) host connecting to an agent will cause the
  * socket to be closed immediately without any data being transferred.
  */
 public static boolean testConnect(int port, String password)
  {
   Socket socket;
   try
    {
     // will attempt to establish a TCP connection to agent
     socket = new Socket(LOCALHOST_ADDRESS, port);
    }
   catch (IOException ioe)
    {
     // couldnt establish connection, assume no other agent on this port
     return false;
    }

   try
    {
     socket.close();
    }
   catch (Exception ignore) {}

   // successfully established connection, assume another agent on port
   return true;
  }

 /**
  * Stops (or restarts) another already-running agent (if any) on the specified port.
  */
 public static final void shutdownExternalAgent(int port, String password, boolean restart) throws IOException
  {
   Socket socket;

   try
    {
     socket = new Socket(LOCALHOST_ADDRESS, port);
    }
   catch (IOException ioe)
    {
     throw new IOException("Could not contact slee on port " + port + ", reason: " + ioe.toString());
    }

   try
    {
     BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
     PrintWriter writer = new PrintWriter(socket.getOutputStream());

     writer.println(Command.AUTH + " " + password);
     writer.flush();
     // This reply is read but not checked; after a good auth it is "> Ok.", and after a bad one it
     // is only the prompt text before the server closes.
     reader.readLine();

     if (restart)
      {
       writer.println(Command.RESTART);
      }
     else
      {
       writer.println(Command.SHUTDOWN);
      }
     writer.flush();
     // Waiting for the reply means the command has reached onCommand before the socket is closed.
     reader.readLine();
    }
   catch( IOException ioe )
    {
     // Closed before rethrowing so the socket is not left open; the new message carries the port
     // and the cause.
     socket.close();
     throw new IOException("Error sending stop request to slee on port " + port + ", reason: " + ioe.toString());
    }

   try
    {
     socket.close();
    }
   catch (IOException ioe)
    {
     throw new IOException("Failed to close connection to slee on port " + port + ", reason: " + ioe.toString());
    }
  }

 public static final boolean externalAgentIsAlive(int port, String password) throws IOException
  {
   boolean answer = true;
   Socket socket;

   try
    {
     socket = new Socket(LOCALHOST_ADDRESS, port);
    }
   catch (IOException ioe)
    {
     throw new IOException("Could not contact slee on port " + port + ", reason: " + ioe.toString());
    }

   try
    {
     BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
     PrintWriter writer = new PrintWriter(socket.getOutputStream());

     writer.println(Command.AUTH + " " + password);
     writer.flush();
     reader.readLine();

     writer.println(Command.IS_ALIVE);
     writer.flush();
     // the agent drops the connection on failed authentication
     String line = reader.readLine();
     // The server's reply to the auth line is sent together with the next prompt, so this line
     // reads "> Ok." when the agent is alive and "> Unknown command." when it is not. A null line
     // means the server hung up.
     answer = line != null && line.startsWith("> Ok.");
    }
   catch (IOException ioe)
    {
     socket.close();
     throw new IOException("Error checking slee is alive on port " + port + ", reason: " + ioe.toString());
    }

   try
    {
     socket.close();
    }
   catch (IOException ioe)
    {
     throw new IOException("Failed to close connection to slee after isAlive on port " + port + ", reason: " + ioe.toString());
    }
   return answer;
  }


 public static final String externalAgentStatus(int port, String password) throws IOException
  {
   String status = null;   // return null if couldnt obtain status
   Socket socket;

   try
    {
     socket = new Socket(LOCALHOST_ADDRESS, port);
    }
   catch (IOException ioe)
    {
     throw new IOException("Could not contact slee on port " + port + ", reason: " + ioe.toString());
    }

   try
    {
     BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
     PrintWriter writer = new PrintWriter(socket.getOutputStream());

     writer.println(Command.AUTH + " " + password);
     writer.flush();
     reader.readLine();
     writer.println(Command.STATUS);
     writer.flush();
     // Holds the whole reply line including the prompt, e.g. "> Status: Unknown." when the agent
     // gives no description, or null if the server closed the connection.
     status = reader.readLine();
    }
   catch (IOException ioe)
    {
     socket.close();
     throw new IOException("Error obtaining slee status on port " + port + ", reason: " + ioe.toString());
    }

   try
    {
     socket.close();
    }
   catch (IOException ioe)
    {
     throw new IOException("Failed to obtain slee status on port " + port + ", reason: " + ioe.toString());
    }

   return status;
  }

 // Command dispatch -------------------------------------------

 private synchronized int onCommand(String[] words)
  {
   if (stopRequested)
    {
     return Action.RESPOND_FAIL;
    }
   // Only a single-word line is accepted, so "shutdown now" (two words) falls through to
   // RESPOND_UNKNOWN.
   if (words.length == 1 && words[0].equals(Command.SHUTDOWN))
    {
     agent.requestShutdown();
     return Action.RESPOND_OK;
    }
   if (words.length == 1 && words[0].equals(Command.RESTART))
    {
     agent.requestRestart();
     return Action.RESPOND_OK;
    }
   else if (words.length == 1 && words[0].equals(Command.IS_ALIVE))
    {
     // A not-alive agent is reported with the unknown-command reply, which externalAgentIsAlive
     // reads as false.
     return agent.isAlive() ? Action.RESPOND_OK : Action.RESPOND_UNKNOWN;
    }
   else if (words.length == 1 && words[0].equals(Command.STATUS))
    {
     // Kept in a field that dispatchCommands reads after this returns; a null description is
     // printed as "Unknown.".
     statusDescription = agent.statusDescription();
     return Action.RESPOND_STATUS;
    }
   else
    {
     return Action.RESPOND_UNKNOWN;
    }
  }

 // Helper class to perform listen ---------------------------------

 static class Listener extends Thread
  {
   private int port;
   private InetAddress localhost;
   private ServerSocket listenSocket;
   private volatile boolean stopRequested;
   private LinkedList connections;
   private final AgentManager agentManager;

   /**
    * Binds the server socket in the constructor, so a port that is already in use makes start()
    * throw before any thread exists.
    */
   Listener(AgentManager agentManager, int port) throws Exception
    {
     super();
     this.agentManager = agentManager;
     this.port = port;
     this.localhost = InetAddress.getLocalHost();
     this.listenSocket = new ServerSocket(this.port);
     this.listenSocket.setSoTimeout(1000); // so accept does not block forever
     stopRequested = false;
     connections = new LinkedList();
    }

   /**
    * Joins the listener first so that run() has exited and no new connection can be added, then
    * stops each tracked connection in turn; interrupts during join are swallowed and the join is
    * retried.
    */
   void stopAndWait()
    {
     stopRequested = true;
     boolean ok = false;
     while (!ok)
      {
       try
        {
         join();
         ok = true;
        }
       catch (InterruptedException ie) {}
      }
     Iterator connectionIterator;
     synchronized (connections)
      {
       // because close goes into connection list
       connectionIterator = connections.listIterator();
      }
     while (connectionIterator.hasNext())
      {
       Connection connection = (Connection)connectionIterator.next();
       connection.stopAndWait();
      }
     // Safe to empty here because removeConnection stops altering the list once stopRequested is
     // set.
     connections.clear();
    }

   void activateConnection(Connection connection)
    {
     synchronized (connections)
      {
       // close the socket if we're stopping
       // so listener can quickly terminate
       // otherwise client will be able to fill up connection queue
       if (!stopRequested)
        {
         connections.addLast(connection);
         // Started under the list lock, so stopAndWait can never copy the list between the add and
         // the start.
         connection.start();
        }
       else
        {
         connection.closeSocket();
        }
      }
    }
   
   void removeConnection(Connection connection)
    {
     synchronized (connections)
      {
       // Skipped while stopping so that connections ending on their own do not change the list
       // that stopAndWait is iterating.
       if (!stopRequested)
        {
         connections.remove(connection);
        }
      }
    }

   public void run()
    {
     while (!stopRequested)
      {
       Connection connection;
       try
        {
         // Returns after at most one second because of the socket timeout, so the stop flag is
         // checked at least once a second.
         Socket socket = this.listenSocket.accept();
         connection = new Connection(agentManager, socket, this);
        }
       catch (IOException ioe)
        {
         // accept timed out or failed; recheck the stop flag
         continue;
        }
       activateConnection(connection);
      }
     try {
      if (this.listenSocket != null)
       {
        this.listenSocket.close();
       }
     }
     catch (IOException ioe) {}
     this.listenSocket = null;
    }
  }

 // Helper classes to perform dispatch ---------------------------------

 //----------------------------------------------------------------------------------------------------------
 // connection to client
 static class Connection extends Thread
  {
   /**
    * Each Connection owns its socket and streams and runs on its own thread; it ends by removing
    * itself from the parent Listener.
    */
   private final AgentManager agentManager;
   private Listener parent;
   private Socket socket;
   private BufferedReader reader;
   private PrintWriter writer;
   private boolean stopRequested;
   public int remotePort;

   Connection(AgentManager agentManager, Socket socket, Listener parent) throws IOException
    {
     super();
     this.agentManager = agentManager;
     this.parent = parent;
     this.socket = socket;
     this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
     this.writer = new PrintWriter(this.socket.getOutputStream());
     this.remotePort = this.socket.getPort();
     stopRequested = false;
    }

   /**
    * Closing the socket makes the blocked readLine in waitForCmd throw, so run() ends and the join
    * below returns.
    */
   void stopAndWait()
    {
     stopRequested = true;
     closeSocket();
     boolean ok = false;
     while (!ok)
      {
       // will get an exception from the read (below) right away
       // because after close() socket objects is null
       try
        {
         join();
         ok = true;
        }
       catch (InterruptedException ignore) {}
      }
    }
   
   /**
    * Synchronized and null-guarded because both this thread and a stopping thread close the
    * socket; a second call does nothing.
    */
   synchronized void closeSocket()
    {
     if (socket != null)
      {
       try
        {
         this.socket.close();
        }
       catch (Exception ignore) {}
       this.socket = null;        
      }
    }
   
   public void run()
    {
     // only connections from the local host are served
     if (socket.getInetAddress().getHostAddress().equals(LOCALHOST_ADDRESS))
      {
       try
        {
         if (authenticate())
          {
           dispatchCommands();
          }
        }
       catch (IOException ioe)
        {
        }
      }
     // Runs on every exit path (non-local peer, failed auth, EOF or "exit"), so the socket is
     // always closed and the connection deregistered.
     closeSocket();
     parent.removeConnection(this);
    }

   private boolean authenticate() throws IOException
    {
     String[] words = waitForCmd();
     // Needs exactly two tokens with an exact, case-sensitive match; "auth" with no password or an
     // extra word fails.
     if (words.length == 2 && words[0].equals(Command.AUTH) && words[1].equals(agentManager.password))
      {
       // Not flushed here; it goes out with the next prompt flush, which is why clients read ">
       // Ok." as the first line.
       writer.println("Ok.");
       return true;
      }
     else
      {
       // authentication failed -- drop this connection
       return false;
      }
    }

   private void dispatchCommands() throws IOException
    {
     while (!stopRequested)
      {
       String[] words = waitForCmd();
       int rc;
       // "exit" ends the session without a reply; run() then closes the socket.
       if (words[0].equals(Command.EXIT))
        {
         return;
        }
       rc = agentManager.onCommand(words);
       switch (rc)
        {
         case Action.RESPOND_OK:
          writer.println("Ok.");
          break;
         case Action.RESPOND_FAIL:
          writer.println("Command failed.");
          break;
         case Action.RESPOND_UNKNOWN:
          writer.println("Unknown command.");
          break;
         case Action.DISCONNECT:
          writer.println("Ok.");
          return;
         case Action.RESPOND_STATUS:
          writer.println("Status: " + (agentManager.statusDescription == null ?
                                       "Unknown." : agentManager.statusDescription));
          break;
        }
       writer.flush();
      }
    }

   private String[] waitForCmd() throws IOException
    {
     String line;
     String[] tokens;
     // Prints a prompt and skips blank lines, then splits on whitespace, e.g. "  auth  secret "
     // becomes {"auth","secret"}.
     do
      {
       writer.print("> ");
       writer.flush();
       line = reader.readLine();
       if (line == null)
        {
         // connection.closed
         throw new EOFException();
        }
      }
     while (!stopRequested && line.trim().length() == 0);
     StringTokenizer tokenizer = new StringTokenizer(line);
     int tokenCount = tokenizer.countTokens();
     tokens = new String[tokenCount];
     for (int i = 0; i < tokenCount; i++)
      {
       tokens[i] = tokenizer.nextToken();
      }
     return tokens;
    }

  }

 //----------------------------------------------------------------------------------------------------------

 interface Action
  {
   int RESPOND_OK = 0;
   int RESPOND_FAIL = 1;
   int RESPOND_UNKNOWN = 2;
   int DISCONNECT = 3;
   int RESPOND_STATUS = 4;
  }

 interface Command
  {
   String AUTH = "auth";
   String EXIT = "exit";
   String SHUTDOWN = "shutdown";
   String RESTART = "restart";
   String IS_ALIVE = "isalive";
   String STATUS = "status";
  }

}
