package gov.lorverix.persistencia;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public interface ProvedorConexoes {
  
  /**
   * Inicializa o provedor de conexoes com as propriedades especificas que ele  necessita.
   * @param propriedades um <code>Map</code> contendo pares de nome e valor das propriedades (parametros) necessarios para inicializacao.
   * @throws RuntimeException em caso de qualquer erro que impossibilite a inicializacao.
   */
  void inicializar(Map<PARAMETRO, String> propriedades);
  
  /**
   * Obtem uma conexao deste provedor de conexoes para ser usada.
   * <p/>Observacao: em geral, a conexao deve ser fechada usando o metodo close() apos ser usada.
   * @return Conexao disponivel para ser usada.
   * @throws SQLException caso nao seja possivel obter ou criar uma conexao.
   */
  Connection getConexao() throws SQLException;
  
  /**
   * Enum contendo nomes de parametros reconhecidos que o provedor de conexoes deve tentar reconhecer,
   * se ele tiver implementacao equivalente. Alguns parametros nao serao usados por alguns provedores.
   */
  enum PARAMETRO {
    /**
     * Transacao maps configuration keys with valueOf on the upper-cased key, so keys must match
     * these constant names. The nome strings are only what toString returns.
     */
    IMPLEMENTACAO("implementacao"), ALIAS("alias"), DRIVER("driver"), URL("url"),
    USUARIO("usuario"), SENHA("senha"), TESTAR_ANTES("testar_antes"), TESTAR_DEPOIS("testar_depois"),
    TAMANHO_INICIAL("tamanho_inicial"), TAMANHO_MAXIMO("tamaho_maximo"), INCREMENTO("incremento"),
    QUERY_VALIDACAO("query_validacao");
    
    String nome;
    
    PARAMETRO(String nome) {
      this.nome = nome;
    }
    
    /**
     * Returns nome instead of the constant name, so valueOf(toString()) throws
     * IllegalArgumentException for these constants.
     */
    @Override
    public String toString() {
      return nome;
    }
    
  }
}
