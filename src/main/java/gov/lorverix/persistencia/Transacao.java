/*
 * Loads database definitions from bd-config.xml on the classpath when the class is first used,
 * keyed by each banco's alias, and lazily builds one connection provider per alias through
 * ProvedorConexoesFactory, registering it in the shared conexoes holder. Property values may hold
 * ${name} placeholders, filled from values given to setPropriedadeDinamica each time a value is
 * read or a provider is built. Each instance is bound to one alias and holds at most one
 * connection, taken on first use and reused by the transaction methods until close.
 */
package gov.lorverix.persistencia;

import br.com.zenmeren.util.Arquivo;
import br.com.zenmeren.util.exception.ErroException;
import gov.lorverix.persistencia.ProvedorConexoes.PARAMETRO;

import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.tree.ConfigurationNode;
import org.apache.log4j.Logger;

public class Transacao {
    
    private static final Logger LOG = Logger.getLogger(Transacao.class);
    
    private static final String BD_CONFIG_XML = "/bd-config.xml";
    /**
     * Raw properties of each banco, child element name to text, keyed by alias; a later banco with
     * the same alias replaces an earlier one.
     */
    private static Map<String,Map<String,String>> dadosBancos = new HashMap<>();
    
    private static Conexoes conexoes = new Conexoes();
    
    /**
     * Alias of the first banco in the XML, used by the no-argument constructor and by the
     * single-argument getPropriedade.
     */
    private static String aliasPadrao = null;
    
    /**
     * Placeholder values for ${name} substitution, shared by every alias; an entry only affects
     * values read after it is put.
     */
    private static Map<String,String> mapPropriedades = new HashMap<>();
    
    static {
        // Runs once on class load; a missing or unreadable file becomes a RuntimeException here,
        // so the class fails to initialize.
        carregarConfiguracoesXml();
    }
    
    private final String alias;
    private final Map<String,String> bancoCorrente;
    private Connection conn;
    
    public Transacao() {
        this(aliasPadrao);
    }
    
    public Transacao(String alias) {
        this.alias = alias;
        bancoCorrente = dadosBancos.get(alias);
        // An unknown alias, or null when no banco is configured, finds no map and is rejected
        // before any provider is built.
        if(bancoCorrente == null) 
            throw new IllegalStateException(new StringBuilder().append("Nao encontrei um banco para o sistema '")
                    .append(alias).append("'. Verifique o arquivo ").append(BD_CONFIG_XML).toString());
        // Builds and registers the alias's provider now, so configuration errors show up at
        // construction rather than at the first query.
        inicializaProvedorConexoes(alias);
    }
    
    private static void carregarConfiguracoesXml(){
        XMLConfiguration xmlconfig = new XMLConfiguration();
        URL url = Arquivo.getURLRelativaClasspath(BD_CONFIG_XML);
        try {
            xmlconfig.setURL(url);
            xmlconfig.load();
        } catch (Exception e) {
            throw new RuntimeException("Erro ao carregar configuracoes do banco!", e);
        }
        
        Iterator<ConfigurationNode> iter = xmlconfig.getRootNode()
            .getChildren("banco")
            .iterator();
        
        while ( iter.hasNext() ) {
            ConfigurationNode banco = iter.next();
            Map<String,String> dBanco = new HashMap<>();
            Iterator<ConfigurationNode> props = banco.getChildren()
                    .iterator();
            
            while(props.hasNext()) {
                ConfigurationNode prop = props.next();
                // Every child, alias included, is stored under its element name, so an element
                // named url becomes key url.
                dBanco.put(prop.getName(), prop.getValue().toString());
            }
            
            // Each banco needs an alias child; the value of the first one is the map key.
            String alias=banco.getChildren("alias").get(0).getValue().toString();
            if(aliasPadrao == null)
                aliasPadrao = alias;
            dadosBancos.put(alias, dBanco); 
        }
    }
    
    public static String getPropriedade(String propriedade, String alias) {
        // The alias must be configured or get(alias) yields null; a missing property returns null,
        // since substitution passes null through.
        return substituirVariaveiDinamicas(dadosBancos.get(alias).get(propriedade), mapPropriedades);
    }
    
    public static String getPropriedade(String propriedade) {
        return getPropriedade(propriedade, aliasPadrao); 
    }
    
    /**
     * Obtem o provedor de conexoes relacionado ao alias informado, inicializando-o se necessario.
     * @param alias Alias do provedor de conexoes.
     * @return provedor de conexoes relacionado ao alias informado.
     */
    public static ProvedorConexoes getProvedorConexoes(String alias) {
        if(alias == null) alias = aliasPadrao;
        inicializaProvedorConexoes(alias);
        return conexoes.getProvedor(alias);
    }
    
    private static void inicializaProvedorConexoes(String alias) {
        // Parameters are built only while conexoes has no provider for the alias, so dynamic
        // values set after that never reach them; call setPropriedadeDinamica first.
        if(conexoes.getProvedor(alias) == null) {
            Map<PARAMETRO, String> params = new HashMap<PARAMETRO, String>();
            Set<Entry<String,String>> props =  dadosBancos.get(alias).entrySet();
            for(Entry<String,String> prop: props) {
                try {
                    // Element names match enum constant names, not their text: tamanho_maximo
                    // becomes TAMANHO_MAXIMO; an unknown name makes valueOf throw and is skipped
                    // with a warning.
                    PARAMETRO key = PARAMETRO.valueOf(prop.getKey().toUpperCase());
                    String value = substituirVariaveiDinamicas(prop.getValue(), mapPropriedades);
                    params.put(key, value);
                } catch(RuntimeException e) {
                    LOG.warn("A propriedade '" + prop.getKey() + "' nao foi reconhecida para o banco '" + alias + "'");
                }
            }
            
            // The factory instantiates the class named by implementacao, or its default pool, and
            // calls inicializar with these params.
            ProvedorConexoes provedor = ProvedorConexoesFactory.getProvedorConexoes(params);
            conexoes.adicionarProvedor(alias, provedor);
        }
    }
    
    /**
     * Replaces the first ${key} with its mapped value, or keeps it as written when unmapped, then
     * recurses on the text after the closing brace; e.g. "a${x}b${y}" with x=1 and y unmapped
     * gives "a1b${y}".
     */
    private static String substituirVariaveiDinamicas(String texto, Map<String,String> mapaProps) {
        if(texto == null) return null;
        int inicio = texto.indexOf("${");
        if(inicio < 0)
            return texto;
        StringBuilder sb = new StringBuilder(texto.length() + 50);
        sb.append(texto.substring(0, inicio));
        // The brace is searched from the placeholder start and shifted back to an absolute index;
        // a ${ with no later } gives fim = inicio - 1 and the next substring throws.
        int fim = texto.substring(inicio).indexOf("}") + inicio;
        String chave = texto.substring(inicio + 2, fim);
        String valor = mapaProps.get(chave);
        sb.append((valor == null ? "${" + chave + "}" : valor));
        sb.append(substituirVariaveiDinamicas(texto.substring(fim + 1),  mapaProps));
        return sb.toString();
    }
    
    public static void main(String[] args) {
        Map<String, String> map = new HashMap<>();
        map.put("var1.abc", "valor1");
        map.put("var2.def", "valor2");
        map.put("var3.ghi", "valor3");
        // Prints 123-valor1-456-valor2-valor3. for these three keys.
        System.out.println(substituirVariaveiDinamicas("123-${var1.abc}-456-${var2.def}-${var3.ghi}.", map));
    }
    
    /**
     * Preenche o nome e o valor de uma propriedade dinamica que eh substituida pela variavel de acordo com a chave.
     * @param nome Chave de nomeacao da variavel. Ex: para substituir na url do banco, usar ${nome}, onde nome eh a chave informada.
     * @param valor O valor que sera substituido dentro da propriedade quando essa for utilizada.
     */
    public static void setPropriedadeDinamica(String nome, String valor) {
        // The key is given without the ${} wrapper: nome "host" fills ${host} in any alias's
        // properties.
        mapPropriedades.put(nome, valor);    
    }
    
    
    public void abrirTransacao() throws ErroException {
        // Turns off auto-commit on this instance's connection, so work stays pending until commit
        // or rollback; pass true to those to restore auto-commit.
        setAutoCommit(false);
    }
    
    public Connection getConnection() {
        // The connection is taken once and kept; it is not cleared by close, so later calls return
        // the closed connection.
        if(conn == null) {
            try {
                conn = conexoes.getConnection(alias);
            } catch (SQLException e) {
                // SQLException becomes unchecked here, so every method below can also throw a
                // RuntimeException besides its declared ErroException.
                throw new RuntimeException(e);
            }
        }
        return conn;
    }
    
    public boolean closeQuietly(){
        try{
            // Only ErroException is caught; a RuntimeException from getConnection still escapes.
            close();
            return true;
        }
        catch(ErroException e){
            LOG.error(e.getMessage(), e);
        }
        return false;
    }
    
    public void close() throws ErroException {
        try {
            // Calling close before any other use first obtains a connection just to close it.
            getConnection().close();
        } catch (SQLException e) {
            throw new ErroException("Erro ao fechar a conexao", e);
        }
    }
    
    
    public boolean commitQuietly(boolean setarAutoCommit) {
        try {
            commit(setarAutoCommit);
            return true;
        } catch (ErroException e) {
            LOG.error(e.getMessage(), e);
        }
        return false;
    }
    
    
    public void commit(boolean setarAutoCommit) throws ErroException {
        try {
            getConnection().commit();
            // Auto-commit is restored only after a successful commit; a failure there surfaces as
            // setAutoCommit's own ErroException, not the commit message.
            if(setarAutoCommit)
                setAutoCommit(true);
        } catch (SQLException e) {
            throw new ErroException("Erro ao dar commit", e);
        }
    }
    
    public boolean getAutoCommit() {
        try {
            // Any failure, including one while obtaining the connection, is logged and reported as
            // false.
            return getConnection().getAutoCommit();
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
        } catch (RuntimeException e) {
            LOG.error(e.getMessage(), e);
        }
        return false;
    }
    
    public void setAutoCommit(boolean autoCommit)
            throws ErroException {
        try {
            getConnection().setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw new ErroException(e);
        }
    }
    
    public boolean isClosed() throws ErroException {
        try {
            return getConnection().isClosed();
        } catch (SQLException e) {
            throw new ErroException(e);
        }
    }
    
    public boolean rollbackQuietly(boolean setarAutoCommit) {
        try {
            // Returns false after logging when either the rollback or restoring auto-commit fails.
            rollback(setarAutoCommit);
            return true;
        } catch (ErroException e) {
            LOG.error(e.getMessage(), e);
        }
        return false;
    }
    
    
    public void rollback(boolean setarAutoCommit) throws ErroException {
        try {
            getConnection().rollback();
            if(setarAutoCommit)
                setAutoCommit(true);
        } catch (SQLException e) {
            throw new ErroException("Erro ao dar rollback", e);
        }
    }
    
    
    public void rollback(Savepoint savepoint) throws ErroException {
        try {
            // Undoes only work done after the savepoint, which must come from this connection;
            // auto-commit is left as it is.
            getConnection().rollback(savepoint);
        } catch (SQLException e) {
            throw new ErroException("Erro ao dar rollback para o savepoint " + savepoint, e);
        }
    }

    public Savepoint setSavepoint() throws ErroException {
        try {
            // JDBC refuses savepoints while auto-commit is on, so abrirTransacao must come first.
            return getConnection().setSavepoint();
        } catch (SQLException e) {
            throw new ErroException("Erro ao setar savepoint");
        }
    }
    
    public Savepoint setSavepoint(String name) throws ErroException {
        try {
            return getConnection().setSavepoint(name);
        } catch (SQLException e) {
            throw new ErroException("Erro ao setar savepoint: " + name);
        }
    }
    
    
}
